package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Dialog;

import com.evdarex.datacenter.event.MoLiaoServerStateChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user when taking calls (the call service) is switched on or off.
 */
public class MoLiaoServerManager extends PopupQueueManager<Integer> {
    /**
     * The state in which the user takes calls.
     */
    private static final int STATE_SERVING = 1;

    private static MoLiaoServerManager sInstance;

    private MoLiaoServerManager() {
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoServerManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoServerManager();
        }
        return sInstance;
    }

    @Override
    protected Dialog createDialog(Activity activity, Integer state) {
        return createTipDialog(activity, activity.getString(R.string.app_start_server_title),
                activity.getString(state == STATE_SERVING ? R.string.app_start_server_on : R.string.app_start_server_off));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoServerStateChanged(MoLiaoServerStateChangedEvent event) {
        offer(event.getState());
    }
}
