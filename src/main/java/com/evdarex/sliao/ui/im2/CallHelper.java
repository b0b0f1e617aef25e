/*
 * Renders call record notices in a chat and handles taps on them, building on NoticeHelper. The
 * text combines the call kind, taken from "callType", with a per-outcome string. A finished call
 * also shows its "duration" as minutes and seconds. A tap redials the peer by voice or video
 * through the listener set by the chat screen. With no listener, nothing happens.
 */
package com.evdarex.sliao.ui.im2;

import android.widget.TextView;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.notify.Constants;
import com.qingheapp.live.R;

/**
 * Helper of the call records in a chat (cancelled, finished with its duration, not answered,
 * refused). Payload: "callType" (1 voice, 2 video), "duration" in seconds. A tap calls the user
 * again the same way.
 */
public class CallHelper extends NoticeHelper {
    /**
     * Any "callType" other than 2, including a missing value, is treated as voice.
     */
    private static final int CALL_TYPE_VIDEO = 2;

    private static CallHelper sInstance;
    private IMCallHelperListener mListener;

    private CallHelper() {
        // Registers message type 100003 and the four call outcome custom types this helper
        // renders.
        super(100003, Constants.TYPE_MO_LIAO_IM_CALL_CANCELED, Constants.TYPE_MO_LIAO_IM_CALL_FINISHED,
                Constants.TYPE_MO_LIAO_IM_CALL_TIMEOUT, Constants.TYPE_MO_LIAO_IM_CALL_REFUSED);
    }

    public static CallHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CallHelper();
        }
        return sInstance;
    }

    public void setListener(IMCallHelperListener listener) {
        mListener = listener;
    }

    @Override
    protected CharSequence getContent(TextView contentTV, NoticeMessageInfo info) {
        String kind = contentTV.getContext().getString(info.getLong("callType") == CALL_TYPE_VIDEO
                ? R.string.chat_call_video : R.string.chat_call_voice);
        switch (info.getCustomType()) {
            case Constants.TYPE_MO_LIAO_IM_CALL_FINISHED: {
                // Formats seconds as mm:ss, e.g. 125 gives "02:05". Minutes are not capped, so
                // 6000 gives "100:00".
                long duration = info.getLong("duration");
                return I18nUtil.formatString(contentTV.getContext().getString(R.string.chat_call_finished), kind,
                        I18nUtil.formatString("%02d:%02d", duration / 60, duration % 60));
            }
            case Constants.TYPE_MO_LIAO_IM_CALL_CANCELED:
                return I18nUtil.formatString(contentTV.getContext().getString(R.string.chat_call_canceled), kind);
            case Constants.TYPE_MO_LIAO_IM_CALL_TIMEOUT:
                return I18nUtil.formatString(contentTV.getContext().getString(R.string.chat_call_timeout), kind);
            // Covers the refused type and anything else routed here.
            default:
                return I18nUtil.formatString(contentTV.getContext().getString(R.string.chat_call_refused), kind);
        }
    }

    @Override
    protected void onClick(NoticeMessageInfo info) {
        if (mListener == null) {
            return;
        }
        if (info.getLong("callType") == CALL_TYPE_VIDEO) {
            mListener.toCallVideo(peerUserId(info));
        } else {
            mListener.toCallVoice(peerUserId(info));
        }
    }

    /**
     * toUserHome belongs to the interface but is not called by this helper.
     */
    public interface IMCallHelperListener {
        void toCallVoice(long userId);

        void toCallVideo(long userId);

        void toUserHome(long userId);
    }
}
