/*
 * Shows a tip for each medal the server grants. The medal from each event is offered to the
 * PopupQueueManager base, createDialog formats its name into the content, and logout calls clear.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Dialog;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MoLiaoMedalGottenEvent;
import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user of a medal the server gave them.
 */
public class MoLiaoMedalGottenManager extends PopupQueueManager<ConfigBean.MedalBean> {
    private static MoLiaoMedalGottenManager sInstance;

    private MoLiaoMedalGottenManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        // Listens on the VerifyRepository and MoLiaoRepository buses from the first getInstance
        // call on.
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoMedalGottenManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoMedalGottenManager();
        }
        return sInstance;
    }

    @Override
    protected Dialog createDialog(Activity activity, ConfigBean.MedalBean item) {
        // Only the medal's name reaches the dialog, as the single argument of the content string.
        return createTipDialog(activity, activity.getString(R.string.app_start_medal_title),
                activity.getString(R.string.app_start_medal_content, item.getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMedalGotten(MoLiaoMedalGottenEvent event) {
        offer(event.getData());
    }
}
