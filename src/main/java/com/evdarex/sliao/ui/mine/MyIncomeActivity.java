/*
 * Shows the user's wallet: the coin balance and its cash value, a daily figure, and for some
 * accounts a rating level with a countdown to the next rating. It also offers entries to withdraw,
 * exchange coins, view records and open guide pages. onViewCreated looks up views, wires click
 * handlers and sets visibility, first by real-person and certification status and then by gender
 * through init. onResume calls getInfos, so balances and rating are fetched again each time the
 * screen resumes. Withdrawal runs a chain of checks against server state fetched on the spot
 * before opening the withdraw web page.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Calendar;

public class MyIncomeActivity extends BaseActivity {
    private CustomActionBar mActionbar;
    private CardView clWithdrawal;
    private ViewGroup clLevel;
    private ImageView explainIV;
    private ImageView levelIV;
    private TextView levelTipTV;
    private Group ratioGP;
    private TextView mTvWithdrawal;
    private TextView mTvCanWithdrawal;
    private Button mWithdrawalBTN;
    private Button coinExchangeBTN;
    private TextView mTvCoinLiao;
    private TextView guideTV;
    /**
     * Last coin count received in getInfos; the withdrawable cash amount is derived from it.
     */
    private long num;

    /**
     * Shows the level and withdrawal sections only when the gender value is 0. When null is passed
     * it falls back to the locally cached user, and with no user at all every section is hidden.
     */
    private void init(TUser userInfo) {

        // init runs after onViewCreated's certification check, so the gender result here decides
        // the final visibility of the withdrawal card.
        clLevel.setVisibility(View.GONE);
        if (userInfo == null) {
            userInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        }
        if (userInfo != null && userInfo.getGender() == 0) {
            guideTV.setVisibility(View.VISIBLE);
            clWithdrawal.setVisibility(View.VISIBLE);
            clLevel.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_level).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_explain).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_level).setVisibility(View.VISIBLE);
        }else{
            guideTV.setVisibility(View.GONE);
            clWithdrawal.setVisibility(View.GONE);
            clLevel.setVisibility(View.GONE);
            findViewById(R.id.tv_level).setVisibility(View.GONE);
            findViewById(R.id.iv_explain).setVisibility(View.GONE);
            findViewById(R.id.iv_level).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        clWithdrawal = findViewById(R.id.cl_withdrawal);
        clLevel = findViewById(R.id.cl_level);
        explainIV = findViewById(R.id.iv_explain);
        levelIV = findViewById(R.id.iv_level);
        levelTipTV = findViewById(R.id.tv_level_tip);
        ratioGP = findViewById(R.id.gp_ratio);
        mTvWithdrawal = findViewById(R.id.tv_withdrawal);
        mTvCanWithdrawal = findViewById(R.id.tv_can_withdrawal);
        mTvCoinLiao = findViewById(R.id.tv_coin_liao);
        mWithdrawalBTN = findViewById(R.id.btn_withdrawal);
        coinExchangeBTN = findViewById(R.id.btn_coin_exchange);
        guideTV = findViewById(R.id.tv_guide);

        // Each click reads the cached API config and opens its rating-intro URL in a web page.
        explainIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
                RouterImpl.getInstance().toWeb(MyIncomeActivity.this, configBean.getUserRatingIntroUrl());
            }
        });

        mWithdrawalBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                toWithdraw();
            }
        });

        // Header menu text opens the coin detail record screen.
        mActionbar.setStyle(getString(R.string.app_my_wallet_title), getString(R.string.app_my_wallet_record), view -> {
            RouterImpl.getInstance().toLiaoCoinDetail(this);
        });
        mActionbar.getHeaderMenuText().setTextColor(Color.parseColor("#B1B7C8"));

        coinExchangeBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toCoinExchangeActivity(MyIncomeActivity.this);
            }
        });

        guideTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toWeb(MyIncomeActivity.this, CommonRepository.getInstance().getServerConfigFromLocal().getData().getGuidePage());
            }
        });

        // Real-person and certified users see the ratio group, the withdrawal card and the
        // exchange button. Otherwise the first two are hidden and the exchange button keeps its
        // layout default.
        TUser userInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (userInfo != null && userInfo.getIsRealPerson() && userInfo.getIsCertified()) {
            ratioGP.setVisibility(View.VISIBLE);
            clWithdrawal.setVisibility(View.VISIBLE);
            coinExchangeBTN.setVisibility(View.VISIBLE);
        } else {
            ratioGP.setVisibility(View.GONE);
            clWithdrawal.setVisibility(View.GONE);
        }
        // init receives the same cached user, so both checks use one snapshot.
        init(userInfo);
    }

    private void getTodayData() {
        // The returned value is shown as the withdrawal text, and a null item shows a dash. This
        // runs from getInfos during onResume, so AutoDispose with no explicit event ends the
        // subscription at onPause.
        SelfRepository.getInstance().getToday(2)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyIncomeActivity.this)))
                .subscribe(todayItemBeans -> {
                            if (todayItemBeans != null) {
                                mTvWithdrawal.setText(todayItemBeans.getValue()+"");
                            } else {
                                mTvWithdrawal.setText("-");
                            }
                        }, e -> CentralHub.getService(IToast.class).toastThrowable(e)
                );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume brings the balances up to date after the user returns from the
        // withdrawal, exchange or record screens.
        getInfos();
    }

    private void getInfos() {
        TUser userInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Rating is fetched only when the gender value is 0, the same rule init uses to show the
        // level section.
        if (userInfo != null && userInfo.getGender() == 0) {
            SelfRepository.getInstance().getSelfRating()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyIncomeActivity.this)))
                    .subscribe(bean -> {
                        ImageUtil.getInstance().loadImage(MyIncomeActivity.this, bean.getIcon(), levelIV, 0, null);
                        // Midnight of the server's current day is the reference point, so the
                        // countdown counts calendar days rather than 24-hour spans from now.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(CommonRepository.getInstance().getServerTime());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // The gap is kept at 1 ms or more and rounded up to whole days. Next
                        // rating at 10:00 today gives 10 h, ceil 0.42 = 1, "today". At 10:00
                        // tomorrow it gives 34 h, ceil 1.42 = 2, "tomorrow". Three days later at
                        // 10:00 gives 82 h, ceil 3.42 = 4, shown as 3. A time already past also
                        // yields 1.
                        int day = (int) Math.ceil(Math.max(1, bean.getNextRatingTime() - calendar.getTimeInMillis()) * 1.0 / 24 / 60 / 60 / 1000);
                        if(day == 1 ) {
                            levelTipTV.setText(getString(R.string.app_my_wallet_level_tip_today));
                        }else if( day == 2) {
                            levelTipTV.setText(getString(R.string.app_my_wallet_level_tip_tomorrow));
                        }else{
                            levelTipTV.setText(I18nUtil.formatString(getString(R.string.app_my_wallet_level_tip), day - 1));
                        }

                    }, CentralHub.getService(IToast.class)::toastThrowable);
        }

        SelfRepository.getInstance().getSelfCoinNum(2)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyIncomeActivity.this)))
                .subscribe(bean -> {
                    mTvCoinLiao.setText(String.valueOf(bean.getNum()));
                    num = bean.getNum();
                    com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean bean1 = MoLiaoRepository.getInstance().getConfigFromLocal();
                    if(bean1 !=null){
                        // Cash value is the coin count divided by the configured withdraw ratio.
                        // For example, 1250 coins with a ratio of 100 gives 12.5, formatted as
                        // ￥12.50. Without a cached config the text stays unchanged.
                        double withdraw = num*1.0/bean1.getWithdrawRatio();
                        mTvCanWithdrawal.setText(I18nUtil.formatString("￥%.2f", withdraw));
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);

        // Today's figure is fetched and the level section shown only for gender value 0, the same
        // rule init applies.
        if (userInfo != null && userInfo.getGender() == 0) {
            getTodayData();
            clLevel.setVisibility(View.VISIBLE);
        } else {
            clLevel.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the user from the server, not the local cache, before checking. A user who is not a
     * real person, or not certified, gets the matching verification dialog and the flow stops.
     * Otherwise the server's withdraw state decides between the forbidden dialog and the withdraw
     * web page.
     */
    private void toWithdraw() {
        CentralHub.getService(ILoading.class).showLoading();
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (!bean.getIsRealPerson()) {
                        CertifyDialogManager.getInstance().showRealPersonDialog(this);
                        return;
                    }
                    if (!bean.getIsCertified()) {
                        CertifyDialogManager.getInstance().showRealNameDialog(this, false);
                        return;
                    }

                    CentralHub.getService(ILoading.class).showLoading();
                    MoLiaoRepository.getInstance().getWithdrawState()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(userBean -> {
                                // A false state blocks withdrawal and offers customer service
                                // instead.
                                if (!userBean.isState()) {
                                    showWithdrawForbiddenDialog();
                                    return;
                                }
                                ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
                                RouterImpl.getInstance().toWeb(MyIncomeActivity.this, configBean.getWithdrawUrl());


                            }, CentralHub.getService(IToast.class)::toastThrowable);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Dialog whose confirm button opens customer service from the top-most activity; cancel only
     * closes it.
     */
    private void showWithdrawForbiddenDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setContent(getString(R.string.app_withdraw_forbidden));
        dialog.setConfirm(getString(R.string.app_common_customer_service));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(@NonNull CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(@NonNull CommonWhiteDialog dialog) {
                dialog.dismiss();
                CustomerServiceHelper.getInstance().toService(ActivityUtils.getTopActivity(), null);
            }
        });
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        // Layout resource this screen uses; onViewCreated finds all its views in it.
        return R.layout.app_activity_my_wallet;
    }

    @Override
    protected int getStatusBarId() {
        // Status-bar view id within that layout.
        return R.id.vw_status;
    }
}
