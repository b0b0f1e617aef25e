/*
 * Queues a success tip for each pay-success event on VoiceRepository's bus, using the event itself
 * as the PopupQueueManager item.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Dialog;

import com.evdarex.datacenter.event.PaySuccessEvent;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user that a recharge was paid (the server confirmed it).
 */
public class MoLiaoRechargeManager extends PopupQueueManager<PaySuccessEvent> {
    private static MoLiaoRechargeManager sInstance;

    private MoLiaoRechargeManager() {
        // Only VoiceRepository's bus is registered, and there is no logout handler, so nothing
        // here calls clear.
        VoiceRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoRechargeManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoRechargeManager();
        }
        return sInstance;
    }

    @Override
    protected Dialog createDialog(Activity activity, PaySuccessEvent item) {
        // The tip ignores the event's contents, so every successful payment shows the same title
        // and text.
        return createTipDialog(activity, activity.getString(R.string.app_start_recharge_success_title),
                activity.getString(R.string.app_start_recharge_success_content));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        offer(event);
    }
}
