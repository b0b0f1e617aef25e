package com.evdarex.sliao.ui.im2;

import android.widget.TextView;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.notify.Constants;
import com.qingheapp.live.R;

/**
 * Helper of the gift sent in a chat ("giftId", "giftName", "giftNum", "fromUserId"): "sent gift x
 * num"; a tap opens the gift's details.
 */
public class GiftHelper extends NoticeHelper {
    private static GiftHelper sInstance;
    private GiftHelperListener mListener;

    private GiftHelper() {
        super(100005, Constants.TYPE_MO_LIAO_IM_GIFT_SENT);
    }

    public static GiftHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GiftHelper();
        }
        return sInstance;
    }

    public void setListener(GiftHelperListener listener) {
        mListener = listener;
    }

    @Override
    protected CharSequence getContent(TextView contentTV, NoticeMessageInfo info) {
        return I18nUtil.formatString(contentTV.getContext().getString(info.isSelf() ? R.string.chat_gift_sent : R.string.chat_gift_received),
                info.getString("giftName"), info.getLong("giftNum"));
    }

    @Override
    protected void onClick(NoticeMessageInfo info) {
        if (mListener != null) {
            mListener.toGift(info.getLong("giftId"), (int) info.getLong("giftNum"), (int) info.getLong("fromUserId"), info.isSelf());
        }
    }

    public interface GiftHelperListener {
        void toGift(long giftId, int giftNum, int fromUserId, boolean allGiver);
    }
}
