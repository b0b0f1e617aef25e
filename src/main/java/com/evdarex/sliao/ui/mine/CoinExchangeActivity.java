/*
 * Shows the balances for coin 1 and coin 2, each from its own request, and opens
 * CoinExchangeDialog with the coin-2 balance once that balance is known. The dialog reports back
 * through the listener methods here. Cancel closes it; confirm submits an exchange-shop order and,
 * on success, closes the dialog, shows a toast and reloads both balances. The dialog is found
 * again by TAG_DIALOG, so showing and closing must use the same tag.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.Api;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.LiaoBi2DiamondExchangeItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.widget.CoinExchangeDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Exchanges the earned diamonds (coin 2) for coins (coin 1) through the exchange shop: both
 * balances, and CoinExchangeDialog for the amount, which refuses more than the diamonds held.
 */
public class CoinExchangeActivity extends BaseActivity implements CoinExchangeDialog.CoinExchangeDialogListener {
    private static final String TAG_DIALOG = "coin_exchange";
    private TextView coinsTV;
    private TextView diamondsTV;
    /**
     * -1 means the coin-2 balance has not loaded yet; any value from the server replaces it.
     */
    private long diamonds = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_coin_exchange;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_coin_exchange_title));
        coinsTV = findViewById(R.id.tv_coins);
        diamondsTV = findViewById(R.id.tv_diamonds);
        findViewById(R.id.btn_exchange).setOnClickListener((ThrottleClickListener) v -> {
            // Until the first coin-2 result arrives the button does nothing; a loaded balance of 0
            // still opens the dialog with 0.
            if (diamonds >= 0) {
                CoinExchangeDialog.newInstance(diamonds).show(getSupportFragmentManager(), TAG_DIALOG);
            }
        });
        refresh();
    }

    private void refresh() {
        // The two balance requests run independently, so either text can update or fail without
        // the other; each success sets only its own view.
        SelfRepository.getInstance().getSelfCoinNum(2)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // Storing the number here is what later lets the exchange button pass it to
                    // the dialog.
                    diamonds = bean.getNum();
                    diamondsTV.setText(I18nUtil.formatString(getString(R.string.app_coin_exchange_diamonds), diamonds));
                }, CentralHub.getService(IToast.class)::toastThrowable);
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> coinsTV.setText(I18nUtil.formatString(getString(R.string.app_coin_exchange_coins), bean.getNum())),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void dismissDialog() {
        CoinExchangeDialog dialog = (CoinExchangeDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
        // The lookup gives null when no fragment with the tag is in the fragment manager, and then
        // nothing happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void coinExchangeDialogCancel() {
        dismissDialog();
    }

    @Override
    public void coinExchangeDialogConfirm(LiaoBi2DiamondExchangeItemBean item, int num) {
        // an order of the exchange shop, paid from the balance (no channel)
        Api.submitOrder(item.getId(), num, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // Only a successful order closes the dialog and reloads both balances; on
                    // failure the error is shown in a toast and the dialog stays open for another
                    // try.
                    dismissDialog();
                    CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_coin_exchange_done));
                    refresh();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
