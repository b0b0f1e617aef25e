/*
 * Shows a tip for each invitation reward notify. The notify's data is offered to the
 * PopupQueueManager base, createDialog turns one item into a tip dialog, and logout calls clear.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Dialog;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.notify.MoLiaoMQTTInvitationRewardNotify;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user of the reward for a user they invited.
 */
public class InvitationRewardManager extends PopupQueueManager<MoLiaoMQTTInvitationRewardNotify.Data> {
    private static InvitationRewardManager sInstance;

    private InvitationRewardManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        // Registered on the VerifyRepository and MoLiaoRepository buses, only from the first
        // getInstance call on.
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    public static InvitationRewardManager getInstance() {
        if (sInstance == null) {
            sInstance = new InvitationRewardManager();
        }
        return sInstance;
    }

    @Override
    protected Dialog createDialog(Activity activity, MoLiaoMQTTInvitationRewardNotify.Data item) {
        // The content string is formatted with the invited user's id and then the reward, so the
        // string resource's placeholders must match that order.
        return createTipDialog(activity, activity.getString(R.string.app_start_invitation_reward_title),
                activity.getString(R.string.app_start_invitation_reward_content, item.getUserId(), item.getReward()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTInvitationReward(MoLiaoMQTTInvitationRewardNotify notify) {
        offer(notify.getData());
    }
}
