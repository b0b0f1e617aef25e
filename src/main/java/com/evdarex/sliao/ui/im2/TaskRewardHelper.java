package com.evdarex.sliao.ui.im2;

import android.net.Uri;

import com.evdarex.datacenter.notify.Constants;

/**
 * Helper of the notice of a task reward; links app://verify_center and app://task_center.
 */
public class TaskRewardHelper extends NoticeHelper {
    private static TaskRewardHelper sInstance;
    private TaskRewardHelperListener mListener;

    private TaskRewardHelper() {
        super(100010, Constants.TYPE_MO_LIAO_IM_TASK_REWARD);
    }

    public static TaskRewardHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TaskRewardHelper();
        }
        return sInstance;
    }

    public void setListener(TaskRewardHelperListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLink(NoticeMessageInfo info, Uri uri, String text) {
        if (mListener == null) {
            return;
        }
        if ("verify_center".equals(uri.getHost())) {
            mListener.toVerifyCenter();
        } else if ("task_center".equals(uri.getHost())) {
            mListener.toTaskCenter();
        }
    }

    public interface TaskRewardHelperListener {
        void toVerifyCenter();

        void toTaskCenter();
    }
}
