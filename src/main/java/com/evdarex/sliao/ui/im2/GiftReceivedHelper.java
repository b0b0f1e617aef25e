/*
 * Handles taps on links in the notice of a received gift, building on NoticeHelper with message
 * type 100006 and one custom type. The link host selects the action: "gift" opens the gift dialog
 * to send one back and "income" opens the income screen. Other hosts, and any tap without a
 * listener, are ignored.
 */
package com.evdarex.sliao.ui.im2;

import android.net.Uri;

import com.evdarex.datacenter.notify.Constants;

/**
 * Helper of the notice of a received gift; links app://gift (send one back) and app://income.
 */
public class GiftReceivedHelper extends NoticeHelper {
    private static GiftReceivedHelper sInstance;
    private GiftReceivedHelperListener mListener;

    private GiftReceivedHelper() {
        super(100006, Constants.TYPE_MO_LIAO_IM_GIFT_RECEIVED);
    }

    public static GiftReceivedHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GiftReceivedHelper();
        }
        return sInstance;
    }

    public void setListener(GiftReceivedHelperListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLink(NoticeMessageInfo info, Uri uri, String text) {
        if (mListener == null) {
            return;
        }
        // Only the host is compared; the link text is not used.
        if ("gift".equals(uri.getHost())) {
            mListener.showGiftDialog();
        } else if ("income".equals(uri.getHost())) {
            mListener.toIncome();
        }
    }

    public interface GiftReceivedHelperListener {
        void showGiftDialog();

        void toIncome();
    }
}
