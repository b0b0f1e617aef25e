package com.evdarex.sliao.ui.im2;

import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.notify.Constants;
import com.google.gson.JsonObject;
import com.qingheapp.live.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Helper of the rich-text notices of a chat (pay tips, send-gift tips, greeting texts) and of the
 * local report tip. Links: app://recharge, app://report, app://task_center, app://gift.
 */
public class RichTextHelper extends NoticeHelper {
    /**
     * Custom type of the local report tip, which never comes from the server.
     */
    private static final int TYPE_LOCAL_REPORT = 0;

    private static RichTextHelper sInstance;
    private RichTextListener mListener;

    private RichTextHelper() {
        super(100001, Constants.TYPE_MO_LIAO_IM_PAY, Constants.TYPE_MO_LIAO_IM_SEND_GIFT_TIP,
                Constants.TYPE_MO_LIAO_IM_GREETING_TEXT);
    }

    public static RichTextHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RichTextHelper();
        }
        return sInstance;
    }

    public void setListener(RichTextListener listener) {
        mListener = listener;
    }

    /**
     * The tip shown in a chat that leads to reporting the user.
     */
    public MessageInfo getJuBaoText(Long targetUserId) {
        JsonObject data = new JsonObject();
        data.addProperty("content", Utils.getApp().getString(R.string.chat_report_tip)
                + " <a href=\"app://report\">" + Utils.getApp().getString(R.string.chat_report) + "</a>");
        data.addProperty("userId", targetUserId);
        return new NoticeMessageInfo(getMsgType(), TYPE_LOCAL_REPORT, data);
    }

    @Override
    protected void onLink(NoticeMessageInfo info, Uri uri, String text) {
        if (mListener == null) {
            return;
        }
        long userId = info.getCustomType() == TYPE_LOCAL_REPORT ? info.getLong("userId") : peerUserId(info);
        switch (String.valueOf(uri.getHost())) {
            case "recharge":
                mListener.toRecharge(userId);
                break;
            case "report":
                mListener.toJuBao(userId);
                break;
            case "task_center":
                mListener.toTaskCenter();
                break;
            case "gift":
                mListener.showGiftDialog();
                break;
        }
    }

    public interface RichTextListener {
        void toRecharge(Long userId);

        void toJuBao(Long targetUserId);

        void toTaskCenter();

        void showGiftDialog();
    }
}
