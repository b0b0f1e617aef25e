/*
 * Shows a minutes:seconds countdown to the first-recharge discount deadline and opens the discount
 * dialog on the top activity when tapped. The remaining time is the locally stored deadline minus
 * the server time, both read from repositories. Attaching to a window starts the countdown and
 * registers with the self repository's event bus; detaching stops the timer and unregisters, so
 * deadline change events restart the countdown only while the view is attached. The view hides
 * itself whenever the remaining time is zero or less.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.event.FirstRechargeDiscountDeadlineChangedEvent;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.FirstRechargeDiscountHelper;
import com.evdarex.uikit.util.ThrottleClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstRechargeDiscountCountdownView extends LinearLayout {
    private TextView countdownTV;
    private CountDownTimer mTimer;

    public FirstRechargeDiscountCountdownView(Context context) {
        this(context, null);
    }

    public FirstRechargeDiscountCountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstRechargeDiscountCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All constructors chain here, so init runs once whichever inflation path is used.
     */
    public FirstRechargeDiscountCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.app_widget_first_recharge_discount_countdown_view, this);
        countdownTV = findViewById(R.id.tv_countdown);
        setOnClickListener((ThrottleClickListener) v -> FirstRechargeDiscountHelper.showFirstRechargeDiscountDialog(ActivityUtils.getTopActivity(), null, null, null));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout editor previews skip the repository and event bus calls.
        if (isInEditMode()) {
            return;
        }
        startCountdown(SelfRepository.getInstance().getSelfFirstRechargeDiscountDeadlineFromLocal() - CommonRepository.getInstance().getServerTime());
        SelfRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }
        stopCountdown();
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    private void startCountdown(long leftTime) {
        // Any running timer is cancelled first, so only one timer updates the text.
        stopCountdown();
        updateCountdown(leftTime);
        if (leftTime>0){
            // 1000/60 is integer division, giving a 16 ms tick, far more often than the seconds
            // shown change.
            mTimer = new CountDownTimer(leftTime, 1000/60) {
                @Override
                public void onTick(long l) {
                    updateCountdown(l);
                }

                @Override
                public void onFinish() {
                    // Passing 0 hides the view.
                    updateCountdown(0);
                }
            };
            mTimer.start();
        }
    }

    private void stopCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void updateCountdown(long leftTime) {
        if (leftTime <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Minutes are not capped at 59: 3,700,000 ms gives 3700 s, which is 61 minutes and 40 s,
        // shown as 61:40, while 125,500 ms shows 2:05.
        long s = leftTime / 1000;
        long minute = s / 60;
        s = s - minute * 60;
        String countdown = I18nUtil.formatString("%1$d:%2$02d", minute, s);
        countdownTV.setText(countdown);
    }

    /**
     * Delivered on the main thread, so the timer is created and the view is updated there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirstRechargeDiscountDeadlineChanged(FirstRechargeDiscountDeadlineChangedEvent event){
        startCountdown(event.getValue() - CommonRepository.getInstance().getServerTime());
    }
}
