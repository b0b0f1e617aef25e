/*
 * Turns each intimacy level-up event into an IntimacyLevelUpDialog. It hands each level-up to the
 * PopupQueueManager base with offer and overrides createDialog to build the dialog for one item;
 * logout calls clear.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Dialog;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.UserIntimacyLevelUpEvent;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.ui.user.widget.IntimacyLevelUpDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the level-up effect when the intimacy with a user reaches a new level.
 */
public class IntimacyLevelUpManager extends PopupQueueManager<TUserIntimacyInfo> {
    private static IntimacyLevelUpManager sInstance;

    private IntimacyLevelUpManager() {
        // Listens on both the VerifyRepository and UserRepository buses, and receives events only
        // after getInstance has first run.
        VerifyRepository.getInstance().getEventBus().register(this);
        UserRepository.getInstance().getEventBus().register(this);
    }

    public static IntimacyLevelUpManager getInstance() {
        if (sInstance == null) {
            sInstance = new IntimacyLevelUpManager();
        }
        return sInstance;
    }

    @Override
    protected Dialog createDialog(Activity activity, TUserIntimacyInfo item) {
        // The dialog gets the whole intimacy info, so what it shows is decided inside
        // IntimacyLevelUpDialog.
        return new IntimacyLevelUpDialog(activity, item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIntimacyLevelUp(UserIntimacyLevelUpEvent event) {
        offer(event.getData());
    }
}
