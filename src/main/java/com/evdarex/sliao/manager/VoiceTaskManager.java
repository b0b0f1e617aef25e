/*
 * Turns each MoLiaoTaskCompleteInfo from the MoLiao repository's bus into a tip popup queued
 * through PopupQueueManager. Popups therefore wait until the main screen was created and play one
 * at a time. A logout from the verify repository's bus drops what waits or plays.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Dialog;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.manager.task.MoLiaoTaskCompleteInfo;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user that tasks were completed and their rewards wait in the task centre.
 */
public class VoiceTaskManager extends PopupQueueManager<MoLiaoTaskCompleteInfo> {
    private static VoiceTaskManager sInstance;

    private VoiceTaskManager() {
        // Two buses: the verify bus brings logouts, the MoLiao bus brings task completions.
        VerifyRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    public static VoiceTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceTaskManager();
        }
        return sInstance;
    }

    @Override
    protected Dialog createDialog(Activity activity, MoLiaoTaskCompleteInfo item) {
        // The number of task ids fills the text, so an info carrying three ids gives a message
        // with 3 in it.
        return createTipDialog(activity, activity.getString(R.string.app_start_task_completed_title),
                activity.getString(R.string.app_start_task_completed_content, item.getTaskIds().length));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Empties the waiting list and stops every effect this manager started, so a later account
        // sees none of them.
        clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserTaskCompleted(MoLiaoTaskCompleteInfo info) {
        offer(info);
    }
}
