package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.FirstRechargeDiscountDeadlineChangedEvent;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * The limited-time recharge offer of a new user, with the time left until its deadline. Confirm
 * opens the recharge screen; the offer closes by itself once the deadline has passed.
 */
public class LimitedTimeOfferRechargeDialog extends BaseDialog {

    public LimitedTimeOfferRechargeDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_limited_time_offer_recharge;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        findViewById(R.id.iv_close).setOnClickListener((ThrottleClickListener) v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
            RouterImpl.getInstance().toMineRecharge(mActivity, null);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SelfRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Delivered on the posting thread, so the dismiss goes to the main thread.
     */
    @Subscribe
    public void onFirstRechargeDiscountDeadlineChanged(FirstRechargeDiscountDeadlineChangedEvent event) {
        if (event.getValue() <= CommonRepository.getInstance().getServerTime()) {
            mActivity.runOnUiThread(this::dismiss);
        }
    }
}
