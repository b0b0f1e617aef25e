/*
 * Shows the user's own wechat value and price, with a row to set or change them, and two
 * paragraphs of rules built from config. onViewCreated fills the paragraphs once from the local
 * config and the remote price config. onResume calls updateSettingInfo each time the screen
 * returns, so the row shows the latest server state. The row has three states: under audit and not
 * clickable, set and open to modify, or empty and open to set. showSetDialog sends only the
 * changed values and refreshes the row after a successful save.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.widget.WechatSetDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class WechatSettingActivity extends BaseActivity {
    private CustomActionBar mActionbar;
    private LinearLayout setLL;
    private TextView wechatTV, setTV;
    private ImageView setIV;
    private TextView infoParagraph00TV;
    private TextView infoParagraph01TV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_wechat_setting;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        setLL = findViewById(R.id.ll_set);
        wechatTV = findViewById(R.id.tv_wechat);
        setTV = findViewById(R.id.tv_set);
        setIV = findViewById(R.id.iv_set);
        infoParagraph00TV = findViewById(R.id.tv_info_paragraph_00);
        infoParagraph01TV = findViewById(R.id.tv_info_paragraph_01);
        // The right-hand action bar button opens the purchase list screen.
        mActionbar.setStyle(getString(R.string.app_activity_wechat_setting_title), getString(R.string.app_activity_wechat_buy_list), new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                RouterImpl.toWxBuyDetailActivity(WechatSettingActivity.this);
            }
        });
        // The local config is read before the request and is used inside the callback for the time
        // limit in the first paragraph.
        ConfigBean local = MoLiaoRepository.getInstance().getConfigFromLocal();
        CommonRepository.getInstance()
                .getWxPriceConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (bean != null) {
                        Integer lvUnlock = bean.getLvUnlock();
                        String settingTips = bean.getSettingTips();
                        // A null tip is replaced so that the span below appends a string.
                        if (settingTips == null) {
                            settingTips = "";
                        }
                        String infoParagraph00Text = I18nUtil.formatString(Utils.getApp()
                                .getString(R.string.app_activity_wechat_info_paragraph_00), local.getWechatVideoTimeLimit(), lvUnlock);
                        // The SpanUtils call below rebuilds this view's text: the same paragraph
                        // in black, then a red suffix, then settingTips.
                        infoParagraph00TV.setText(infoParagraph00Text);
                        String infoParagraph01Text = I18nUtil.formatString(Utils.getApp()
                                .getString(R.string.app_activity_wechat_info_paragraph_01),
                                bean.getMinPrice(),
                                bean.getMaxPrice());
                        infoParagraph01TV.setText(infoParagraph01Text);
                        SpanUtils.with(infoParagraph00TV)
                                .append(infoParagraph00Text).setForegroundColor(Color.BLACK)
                                .append(getString(R.string.app_activity_wechat_info_paragraph_00_suffix)).setForegroundColor(Color.RED)
                                .append(settingTips)
                                .create();
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSettingInfo();
    }

    private void updateSettingInfo() {
        // The row stays hidden until the server answers, so it also stays hidden if the request
        // fails.
        setLL.setVisibility(View.GONE);
        MoLiaoRepository.getInstance()
                .wechatGetSelfInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    setLL.setVisibility(View.VISIBLE);
                    // The pending audit value takes precedence, so an approved value is not shown
                    // while a new one is under review. The price is added in smaller text only
                    // when present.
                    if (bean.getAuditWechat() != null) {
                        wechatTV.setVisibility(View.VISIBLE);
                        SpanUtils spanUtils = SpanUtils.with(wechatTV)
                                .append(bean.getAuditWechat())
                                .setForegroundColor(0xFFC0C0C4)
                                .setFontSize(SizeUtils.dp2px(14), false);
                        if (bean.getPrice() != null) {
                            spanUtils.append(I18nUtil.formatString(getString(R.string.app_activity_wechat_setting_price), bean.getPrice()))
                                    .setForegroundColor(0xFFC0C0C4)
                                    .setFontSize(SizeUtils.dp2px(12), false);
                        }
                        spanUtils.create();
                        setTV.setText(R.string.app_common_auditing);
                        setTV.setTextColor(0xFFC0C0C4);
                        setIV.setVisibility(View.GONE);
                        // Clears any listener left by an earlier refresh, which makes the row
                        // inert during audit.
                        setLL.setOnClickListener(null);
                    } else if (bean.getWechat() != null) {
                        wechatTV.setVisibility(View.VISIBLE);
                        SpanUtils spanUtils = SpanUtils.with(wechatTV)
                                .append(bean.getWechat())
                                .setForegroundColor(0xFFC0C0C4)
                                .setFontSize(SizeUtils.dp2px(14), false);
                        if (bean.getPrice() != null) {
                            spanUtils.append(I18nUtil.formatString(getString(R.string.app_activity_wechat_setting_price), bean.getPrice()))
                                    .setForegroundColor(0xFFC0C0C4)
                                    .setFontSize(SizeUtils.dp2px(12), false);
                        }
                        spanUtils.create();
                        setTV.setText(R.string.app_common_modify);
                        setTV.setTextColor(0xFF9476F7);
                        setIV.setVisibility(View.VISIBLE);
                        setLL.setOnClickListener((ThrottleClickListener) v -> {
                            showSetDialog(bean);
                        });
                    } else {
                        // Nothing is set yet: the value text is hidden and the row offers
                        // "setting".
                        wechatTV.setVisibility(View.GONE);
                        setTV.setText(R.string.app_common_setting);
                        setTV.setTextColor(0xFF9476F7);
                        setIV.setVisibility(View.VISIBLE);
                        setLL.setOnClickListener((ThrottleClickListener) v -> {
                            showSetDialog(bean);
                        });
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void showSetDialog(InfoBean bean) {
        WechatSetDialog wechatSetDialog = new WechatSetDialog(this, bean);
        wechatSetDialog.setListener((dialog, wechat, price) -> {
            // A null current value always counts as changed. Example: the current value is
            // unchanged and the price is 50 both before and after, so nothing is sent and the
            // dialog just closes.
            boolean isWechatChanged = bean.getWechat() == null ? true : !bean.getWechat().equals(wechat);
            boolean isPriceChanged = bean.getPrice() == null ? true : bean.getPrice().longValue() != price;
            if (isWechatChanged || isPriceChanged) {
                CentralHub.getService(ILoading.class).showLoading();
                MoLiaoRepository.getInstance()
                        .wechatSet(isWechatChanged ? wechat : null, price)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(optional -> {
                            // The dialog closes only on success, so after an error toast it stays
                            // open for another try. updateSettingInfo then reloads the row from
                            // the server.
                            dialog.dismiss();
                            updateSettingInfo();
                        }, CentralHub.getService(IToast.class)::toastThrowable);
            } else {
                dialog.dismiss();
            }
        });
        wechatSetDialog.show();
    }
}
