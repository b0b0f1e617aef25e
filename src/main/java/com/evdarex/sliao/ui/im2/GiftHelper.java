package com.evdarex.sliao.ui.im2;

import android.widget.TextView;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.notify.Constants;
import com.qingheapp.live.R;

/**
 * Helper of the gift sent in a chat, a record the server writes for both users ("giftId", "giftName",
 * "giftNum", "fromUserId"): "sent gift x num"; a tap opens the details of the gift (a normal one, not
 * a heartbeat gift) with its number.
 */
public class GiftHelper extends NoticeHelper {
    private static final int GIFT_TYPE_NORMAL = 0;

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
            mListener.toGift(info.getLong("giftId"), GIFT_TYPE_NORMAL, (int) info.getLong("giftNum"), info.isSelf());
        }
    }

    public interface GiftHelperListener {
        /**
         * giftType: 0 a normal gift, else a heartbeat gift.
         */
        void toGift(long giftId, int giftType, int giftNum, boolean isSelf);
    }
}
