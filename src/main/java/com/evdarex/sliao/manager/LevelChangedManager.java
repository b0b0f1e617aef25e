/*
 * Turns wealth and charm level notifies into one queue of LevelUp items for the PopupQueueManager
 * base. createDialog picks the title by kind and formats the new level into shared content text;
 * logout calls clear.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Dialog;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.notify.MoLiaoMQTTCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user that the wealth or charm level went up (the server's notifies, after the self
 * user was updated).
 */
public class LevelChangedManager extends PopupQueueManager<LevelChangedManager.LevelUp> {
    private static LevelChangedManager sInstance;

    private LevelChangedManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    public static LevelChangedManager getInstance() {
        if (sInstance == null) {
            sInstance = new LevelChangedManager();
        }
        return sInstance;
    }

    @Override
    protected Dialog createDialog(Activity activity, LevelUp item) {
        // Example: a charm notify with level 5 becomes LevelUp(true, 5), giving the charm title
        // and content formatted with 5; a wealth notify with level 5 differs only in the title.
        return createTipDialog(activity,
                activity.getString(item.isCharm ? R.string.app_start_level_charm_title : R.string.app_start_level_wealth_title),
                activity.getString(R.string.app_start_level_content, item.level));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelChanged(MoLiaoMQTTLevelChangedNotify notify) {
        // Wealth level notifies carry getLevel and are marked as not charm.
        offer(new LevelUp(false, notify.getData().getLevel()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharmLevelChanged(MoLiaoMQTTCharmLevelChangedNotify notify) {
        offer(new LevelUp(true, notify.getData().getCharmLevel()));
    }

    /**
     * Wraps both notify kinds in one item type so a single queue holds them; it is immutable once
     * built.
     */
    static class LevelUp {
        final boolean isCharm;
        final int level;

        LevelUp(boolean isCharm, int level) {
            this.isCharm = isCharm;
            this.level = level;
        }
    }
}
