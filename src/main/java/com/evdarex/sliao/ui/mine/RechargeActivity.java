/*
 * Builds the recharge screen from three independent requests started in onViewCreated: the coin
 * balance, the pay channels turned into radio buttons, and the goods list with the exchange-shop
 * item removed. Each request is disposed on destroy. A goods row or the discount dialog calls
 * recharge, which needs a checked channel and hands the goods id, the channel type and the channel
 * id to RechargeUtil. The balance is read again after a payment the user confirms and whenever a
 * PaySuccessEvent arrives on the voice repository's event bus. The activity joins that bus in
 * onViewCreated and leaves it in onDestroyView.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.event.PaySuccessEvent;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.Api;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.ChannelsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.RechargeChannelBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RechargeUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recharge screen: the balance, the pay channels and the goods of the mall that are paid with
 * money (all but the exchange shop). A goods is paid through RechargeUtil on the chosen channel;
 * while the first-recharge offer lasts, its discounted goods are offered first. Only the server
 * marks an order paid (PaySuccessEvent).
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Its text is overwritten by each refreshBalance result.
     */
    private TextView balanceTV;
    /**
     * Holds one radio button per channel returned by the server. Each button's tag carries its
     * ChannelBean, which recharge reads back.
     */
    private RadioGroup channelRG;
    /**
     * Goods rows are appended here in the order the filtered list returns them.
     */
    private LinearLayout goodsLL;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_recharge;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_recharge_title));
        balanceTV = findViewById(R.id.tv_balance);
        channelRG = findViewById(R.id.rg_channel);
        goodsLL = findViewById(R.id.ll_goods);
        // Registered before any request starts, so a PaySuccessEvent posted while the screen is up
        // reaches onPaySuccess. The matching unregister is in onDestroyView.
        VoiceRepository.getInstance().getEventBus().register(this);
        refreshBalance();
        Api.getChannels()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    for (ChannelsBean.ChannelBean channel : bean.getChannels()) {
                        RadioButton button = new RadioButton(this);
                        // A generated id is needed because RadioGroup tracks its checked child by
                        // id, and recharge finds the checked button with findViewById on that id.
                        button.setId(View.generateViewId());
                        button.setText(channel.getName());
                        button.setTag(channel);
                        channelRG.addView(button);
                    }
                    // The first channel is preselected so a goods click can pay at once. With an
                    // empty channel list nothing is checked, and recharge returns without paying.
                    if (channelRG.getChildCount() > 0) {
                        channelRG.check(channelRG.getChildAt(0).getId());
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // The goods request starts only after the config is read, so the filter compares against a
        // loaded exchange shop id.
        MoLiaoRepository.getInstance().getConfigPreferLocal()
                .flatMap(config -> com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.Api.getGoods(Collections.emptyList())
                        .map(bean -> {
                            List<GoodsInfoBean> list = new ArrayList<>();
                            for (GoodsInfoBean goods : bean.getGoods()) {
                                // Example: with exchange shop id 7 and goods ids 5, 7 and 9, the
                                // list keeps 5 and 9.
                                if (goods.getId() != config.getExchangeShopId()) {
                                    list.add(goods);
                                }
                            }
                            return list;
                        }))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> {
                    for (GoodsInfoBean goods : list) {
                        addGoods(goods);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // The discount dialog opens only while the locally stored deadline is after the server
        // time. Example: with a deadline of 1000, a server time of 900 shows the dialog, and a
        // server time of 1000 does not.
        if (SelfRepository.getInstance().getSelfFirstRechargeDiscountDeadlineFromLocal() > CommonRepository.getInstance().getServerTime()) {
            DiscountRechargeDialog dialog = new DiscountRechargeDialog(this, true);
            dialog.setListener(new DiscountRechargeDialog.Listener() {
                @Override
                public void onNoDiscount(@NonNull DiscountRechargeDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onGoodsSelected(@NonNull DiscountRechargeDialog dialog, long goodsId) {
                    dialog.dismiss();
                    // The goods picked in the dialog passes through the same channel check as a
                    // row click. If no channel is checked yet, nothing is paid.
                    recharge(goodsId);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so a destroyed screen no longer receives
        // pay events.
        VoiceRepository.getInstance().getEventBus().unregister(this);
    }

    private void addGoods(GoodsInfoBean goods) {
        View row = getLayoutInflater().inflate(R.layout.app_item_recharge_goods, goodsLL, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(goods.getName());
        ((TextView) row.findViewById(R.id.tv_price)).setText(I18nUtil.formatString(getString(R.string.app_recharge_price), goods.getPrice()));
        // Each row captures its own goods, so a click pays for that row's goods id.
        row.setOnClickListener((ThrottleClickListener) v -> recharge(goods.getId()));
        goodsLL.addView(row);
    }

    private void refreshBalance() {
        // Called at start, after a confirmed payment and on each PaySuccessEvent. Every call is a
        // new request whose result replaces the shown balance.
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> balanceTV.setText(I18nUtil.formatString(getString(R.string.app_recharge_balance), bean.getNum())),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void recharge(long goodsId) {
        // With nothing checked the group reports -1 (View.NO_ID), and findViewById then gives
        // null, which ends recharge here.
        RadioButton checked = findViewById(channelRG.getCheckedRadioButtonId());
        if (checked == null) {
            return;
        }
        // The tag was set when the button was built from the channel list, so every button in the
        // group carries a ChannelBean.
        ChannelsBean.ChannelBean channel = (ChannelsBean.ChannelBean) checked.getTag();
        RechargeChannelBean item = new RechargeChannelBean();
        item.setId(goodsId);
        // The goods id and channel type travel in the item, while the channel id is passed to
        // RechargeUtil on its own.
        item.setType(channel.getType());
        // success only means the user says the payment was made: the server confirms it
        RechargeUtil.recharge(this, channel.getId(), item, null)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(done -> {
                    // The balance is read at once, but the final credit is reported by
                    // onPaySuccess when the server's event arrives.
                    CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_recharge_confirming));
                    refreshBalance();
                }, e -> CentralHub.getService(IToast.class).toastInfo(I18nUtil.formatString(getString(R.string.app_recharge_unpaid), e.getMessage())));
    }

    /**
     * MAIN thread mode lets the toast and the new balance request start on the main thread,
     * whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_recharge_paid));
        refreshBalance();
    }
}
