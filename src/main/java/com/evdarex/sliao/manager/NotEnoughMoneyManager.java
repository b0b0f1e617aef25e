/*
 * Shows a recharge offer over the top screen when coins run short. It is triggered either by a
 * NotEnoughMoneyEvent on the verify repository's bus, which just forwards the event's user id, or
 * by a direct call to onNotEnoughMoneyWithUserId. mDialog remembers the last offer, so a request
 * made while it is still showing is dropped, and confirming opens the recharge screen with the
 * user id of the offer that is shown.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.event.NotEnoughMoneyEvent;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Offers a recharge when the coins don't pay for something (a call, a gift, a message): reported
 * by the server (NotEnoughMoneyEvent) or found by a screen. One offer at a time.
 */
public class NotEnoughMoneyManager {
    /**
     * Created by the first getInstance() call, which registers it on the verify repository's bus.
     */
    private static NotEnoughMoneyManager sInstance;

    private CommonWhiteDialog mDialog;

    private NotEnoughMoneyManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static NotEnoughMoneyManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotEnoughMoneyManager();
        }
        return sInstance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotEnoughMoney(NotEnoughMoneyEvent event) {
        // The event route and the direct route share one body, so both obey the one-offer rule.
        onNotEnoughMoneyWithUserId(event.getUserId());
    }

    /**
     * userId: the user the payment was for (e.g. the one called), or null.
     */
    public void onNotEnoughMoneyWithUserId(@Nullable Long userId) {
        Activity activity = ActivityUtils.getTopActivity();
        // With no top activity nothing happens. While an offer shows, a new request is ignored
        // together with its userId, so recharge later opens with the first request's user.
        if (activity == null || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setTitle(R.string.app_start_not_enough_money_title);
        dialog.setContent(activity.getString(R.string.app_start_not_enough_money_content));
        dialog.setCancel(activity.getString(R.string.app_start_not_enough_money_cancel));
        dialog.setConfirm(activity.getString(R.string.app_start_not_enough_money_confirm));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(@NonNull CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(@NonNull CommonWhiteDialog dialog) {
                dialog.dismiss();
                // Dismisses before routing; recharge opens from the activity captured when the
                // offer was made, with userId possibly null.
                RouterImpl.getInstance().toMineRecharge(activity, userId);
            }
        });
        dialog.show();
        // Kept only for the isShowing test above; once dismissed it stays referenced, but
        // isShowing is false, so the next request goes ahead.
        mDialog = dialog;
    }
}
