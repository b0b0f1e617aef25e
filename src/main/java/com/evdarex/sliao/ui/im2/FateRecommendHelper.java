/*
 * Handles taps on links inside fate recommendation notices, building on NoticeHelper with message
 * type 100004 and two custom types. The link host selects the action: "income" opens the income
 * screen and "edit_info" opens profile editing. Other hosts, and any tap while no listener is set,
 * are ignored.
 */
package com.evdarex.sliao.ui.im2;

import android.net.Uri;

import com.evdarex.datacenter.notify.Constants;

/**
 * Helper of the fate (match) recommendation notices; links app://income and app://edit_info.
 */
public class FateRecommendHelper extends NoticeHelper {
    private static FateRecommendHelper sInstance;
    private IMFateRecommendHelperListener mListener;

    private FateRecommendHelper() {
        super(100004, Constants.TYPE_MO_LIAO_IM_FATE, Constants.TYPE_MO_LIAO_IM_FATE_USER_TO_MAN);
    }

    public static FateRecommendHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FateRecommendHelper();
        }
        return sInstance;
    }

    public void setListener(IMFateRecommendHelperListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLink(NoticeMessageInfo info, Uri uri, String text) {
        if (mListener == null) {
            return;
        }
        // Only the host is compared. The path, the query and the link text are not used.
        if ("income".equals(uri.getHost())) {
            mListener.toIncome();
        } else if ("edit_info".equals(uri.getHost())) {
            mListener.toEditInfo();
        }
    }

    public interface IMFateRecommendHelperListener {
        void toIncome();

        void toEditInfo();
    }
}
