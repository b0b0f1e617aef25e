/*
 * Shows a full-screen waiting prompt for a recommended video call. It shows the peer's portrait as
 * a blurred background and left avatar, the user's own avatar on the right, and a seconds
 * countdown. While the dialog is started it rings, vibrates, cycles six dots through fading
 * colours, and listens for user-info changes. setData may come before or after onStart, because
 * applyData does nothing until the dialog is started and data is set, and onStart applies it
 * again. When the countdown ends the Listener gets onTimeout, and closing the dialog is left to
 * that caller.
 */
package com.evdarex.sliao.ui.call.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoRecommendCallOrderReceivedEvent;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.VibrateUtils;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.internal.StringUtil;

public class RecommendVideoApplyDialog extends BaseDialog
{
    /**
     * The six dots of the heartbeat animation. Dot i takes a colour from potColors, whose alpha
     * steps down from fully opaque white to faint white, shifted by the current animation step.
     */
    private final View[] potViews = new View[6];
    private final int[] potColors = new int[]{0xFFFFFFFF, 0xCCFFFFFF, 0xB8FFFFFF, 0x8FFFFFFF, 0x57FFFFFF, 0x2BFFFFFF};

    private ImageView bgIV;
    private ImageView avatarLeftIV;
    private ImageView avatarRightIV;
    private TextView countdownTV;
    private TextView tipTV;

    private MoLiaoRecommendCallOrderReceivedEvent mData;
    private CountDownTimer mCountDownTimer;
    /**
     * Remaining countdown in milliseconds. It is updated on every tick so the text can be redrawn
     * from it.
     */
    private long mCountdown;
    /**
     * Length of one animation step in milliseconds, so a full six-colour cycle takes 1.2 s.
     */
    private final long mInterval = 200;
    private CountDownTimer mAnimationTimer;
    private Listener mListener;
    /**
     * True only between onStart and onStop. Data application and event handling are skipped
     * outside that window.
     */
    private boolean isStarted = false;
    private TUser userInfo;
    private TUser selfInfo;
    /**
     * A value of 0 means no sound is playing, so onStop stops the session only when it is non-zero
     * and then resets it.
     */
    private int voiceSession; // 音频播放会话id

    private static final String CALL_SOUND_KEY = "CallSound";
    private static final String CALL_SOUND_FLAG = "flagcall";
    private static final String CALL_SOUND_PATH = "call";

    public RecommendVideoApplyDialog(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState)
    {
        super.onViewCreated(savedInstanceState);
        bgIV = findViewById(R.id.iv_bg);
        avatarLeftIV = findViewById(R.id.iv_avatar_left);
        avatarRightIV = findViewById(R.id.iv_avatar_right);
        countdownTV = findViewById(R.id.tv_countdown);
        tipTV = findViewById(R.id.tv_tip);

        potViews[0] = findViewById(R.id.vw_pot_00);
        potViews[1] = findViewById(R.id.vw_pot_01);
        potViews[2] = findViewById(R.id.vw_pot_02);
        potViews[3] = findViewById(R.id.vw_pot_03);
        potViews[4] = findViewById(R.id.vw_pot_04);
        potViews[5] = findViewById(R.id.vw_pot_05);

        // Back presses and outside touches cannot close the dialog, so the owner must dismiss it,
        // for example from onTimeout.
        setCancelable(false);
    }

    /**
     * Before onStart the data is only stored and onStart applies it. While shown, a new value is
     * applied at once and restarts the countdown from its value.
     */
    public void setData(@Nullable MoLiaoRecommendCallOrderReceivedEvent data)
    {
        this.mData = data;
        applyData();
    }

    @Nullable
    public MoLiaoRecommendCallOrderReceivedEvent getData()
    {
        return mData;
    }

    public void setListener(@Nullable Listener listener)
    {
        this.mListener = listener;
    }

    /**
     * 播放我的声音
     */
    private void playMySound() {
        //初始化设置SharedPreference
        SharedPreferences sharedPreferences= Utils.getApp().getSharedPreferences(CALL_SOUND_KEY, Context.MODE_PRIVATE);
        //getBoolean(键,默认值)，找不到该键时默认为真
        boolean flag=sharedPreferences.getBoolean(CALL_SOUND_FLAG,true);//决定开关铃声
        // An empty default means no custom ringtone has been chosen.
        String path=sharedPreferences.getString(CALL_SOUND_PATH,"");//选取哪个铃声
        if (flag) {
            // A blank path falls back to the built-in call sound. Both sounds are started with the
            // looping flag set.
            if (!StringUtil.isBlank(path)) {
                try {
                    Uri uri=Uri.parse(path);
                    voiceSession = CentralHub.getService(IAudioPlayer.class).playAssetsSound(uri,true);
                } catch (Exception e) {
                    // Any exception from parsing or playing the saved path clears the stored path,
                    // so later calls go straight to the built-in sound, which is then played now.
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString(CALL_SOUND_PATH,"");
                    editor.apply();
                    voiceSession = CentralHub.getService(IAudioPlayer.class).playResSound(R.raw.app_sound_call_direct_bg, true);
                }
            } else {
                voiceSession = CentralHub.getService(IAudioPlayer.class).playResSound(R.raw.app_sound_call_direct_bg, true);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Set before applyData below, otherwise its isStarted check would return early and nothing
        // would be shown.
        isStarted = true;
        // 播放音效并且振动
        playMySound();
        VibrateUtils.vibrate(new long[]{0, 1000, 1000, 2000, 2000, 1000}, 1);
        // 开启心跳动画
        startAnimation();
        // 处理数据
        applyData();
        // 注册广播
        SelfRepository.getInstance().getEventBus().register(this);
        // The dialog subscribes to both repositories' buses so self and peer profile updates reach
        // the @Subscribe handlers. Those handlers still check isStarted and mData.
        UserRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cleared first so that any late event or setData call during teardown is ignored.
        isStarted = false;
        // 停止音频播放
        if (voiceSession != 0)
        {
            CentralHub.getService(IAudioPlayer.class).stopSound(voiceSession);
            voiceSession = 0;
        }
        // 停止振动
        VibrateUtils.cancel();
        // 停止动画
        stopAnimation();
        // 停止倒计时
        stopCountdownTimer();
        // 取消广播
        SelfRepository.getInstance().getEventBus().unregister(this);
        UserRepository.getInstance().getEventBus().unregister(this);
    }

    private void applyData()
    {
        // The check lets setData be called at any time. Without a started dialog and data there is
        // nothing to bind.
        if (!isStarted || mData == null)
            return;
        // 本地读自己信息
        selfInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        applySelfInfo();
        // 本地读接收者信息
        userInfo = UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(mData.getUser().getUserId())).get(0);
        applyUserInfo();

        // 显示并开始倒计时
        mCountdown = mData.getCountdown();
        updateCountdownText();
        startCountdownTimer();
    }

    private void applySelfInfo()
    {
        if (selfInfo == null)
            return;
        // Nothing happens when selfInfo is null, which keeps the previous avatar.
        ImageUtil.getInstance().loadAvatar(getContext(), selfInfo.getPortrait(), avatarRightIV, null);
    }

    private void applyUserInfo()
    {
        if (userInfo == null)
            return;
        // The peer's portrait is used twice: blurred for the background and plain for the left
        // avatar.
        ImageUtil.getInstance().loadImageBlur(getContext(), userInfo.getPortrait(), bgIV, 4, 8, null);
        ImageUtil.getInstance().loadAvatar(getContext(), userInfo.getPortrait(), avatarLeftIV, null);
    }

    private void startCountdownTimer()
    {
        // 停止旧的倒计时器
        stopCountdownTimer();
        // 开启新的倒计时器
        mCountDownTimer = new CountDownTimer(mCountdown, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // 设置新的倒计时时间
                mCountdown = millisUntilFinished;
                // 更新显示
                updateCountdownText();
            }

            @Override
            public void onFinish()
            {
                // 设置新的倒计时时间
                mCountdown = 0;
                // 更新显示
                updateCountdownText();
                // Only the listener is told. The dialog does not dismiss itself on timeout.
                if (mListener != null)
                    mListener.onTimeout(RecommendVideoApplyDialog.this);
            }
        };
        mCountDownTimer.start();
    }

    private void stopCountdownTimer()
    {
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void updateCountdownText()
    {
        // Integer division truncates, so 2999 ms shows as 2.
        int countdown = (int)(mCountdown / 1000);
        countdownTV.setText(I18nUtil.formatString("%ds", countdown));
        // The tip string is a format that takes the same whole-second count.
        tipTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_recommend_video_apply_tip), countdown));
    }

    private void startAnimation()
    {
        // 停止旧的动画
        stopAnimation();
        // 创建新的动画
        if (mAnimationTimer == null)
        {
            // An effectively endless timer that fires every mInterval ms and drives the dots until
            // stopAnimation cancels it.
            mAnimationTimer = new CountDownTimer(Long.MAX_VALUE, mInterval)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Elapsed time divided by the interval gives the step number. After 1400 ms it
                    // is step 7, which acts like offset 1 after the modulo in updatePotColor.
                    int i = (int)((Long.MAX_VALUE - millisUntilFinished)/mInterval);
                    updatePotColor(i);
                }

                @Override
                public void onFinish()
                {
                }
            };
        }

        // 启动动画
        mAnimationTimer.start();
    }

    @Override
    protected float getDimAmount()
    {
        return 1.0f;
    }

    private void stopAnimation()
    {
        if (mAnimationTimer != null)
        {
            mAnimationTimer.cancel();
        }
        // Resets the dots to the base pattern, with dot 0 white, so a stopped dialog shows no
        // half-finished frame.
        updatePotColor(0);
    }

    private void updatePotColor(int offset)
    {
        int potNum = potViews.length;
        for (int i = 0; i < potNum; ++i)
        {
            // Rotates the palette. With offset 1, dot 0 gets 0xCCFFFFFF and dot 5 gets 0xFFFFFFFF,
            // so the brightest colour moves down one dot per step.
            potViews[i].setBackgroundColor(potColors[(i + offset) % potColors.length]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event)
    {
        if (!isStarted || mData == null)
            return;
        // The pushed self info replaces the cached copy. applySelfInfo ignores it if it is null.
        this.selfInfo = event.getData();
        applySelfInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event)
    {
        if (!isStarted || mData == null)
            return;
        for (TUser user : event.getData())
        {
            // Only the current peer's entry matters, and the loop stops at the first match.
            if (user.getUserId() == mData.getUser().getUserId())
            {
                userInfo = user;
                applyUserInfo();
                break;
            }
        }
    }

    @Override
    protected int getWindowHeight()
    {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getWindowWidth()
    {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.app_dialog_recommend_video_apply;
    }

    @Override
    protected int getWindowAnimations()
    {
        return 0;
    }

    @Override
    protected int getStatusBarId()
    {
        return R.id.vw_status;
    }

    /**
     * Implemented by the owner to react when the countdown runs out.
     */
    public interface Listener
    {
        void onTimeout(RecommendVideoApplyDialog dialog);
    }
}
