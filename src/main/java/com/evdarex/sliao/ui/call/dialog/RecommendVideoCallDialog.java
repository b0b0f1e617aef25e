/*
 * Shows a prompt for an incoming recommended video call with Cancel and Confirm buttons. It shows
 * the caller's avatar, name, certification and VIP badges, signature, an age and height summary,
 * and an optional price tip. While started it rings, vibrates and listens on the user repository
 * bus for basic and extended profile updates, redrawing when the caller's entry changes. The
 * countdown runs from the notification's end time measured against server time and is shown in the
 * Cancel label. Button presses and expiry are all reported through Listener, and closing the
 * dialog is left to the caller. setData may come before or after onStart, because applyData waits
 * until the dialog is started and has data.
 */
package com.evdarex.sliao.ui.call.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.UserExtendInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendVideoCallNotify;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.UserAttributesInfoBean;
import com.evdarex.datacenter.utils.UserExtendInfoUtil;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.VibrateUtils;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.internal.StringUtil;

public class RecommendVideoCallDialog extends BaseDialog
{
    /**
     * The incoming call notification. Its user id selects which cache updates apply and its end
     * time sets the countdown.
     */
    private MoLiaoMQTTRecommendVideoCallNotify.Data mData;
    private CountDownTimer mCountDownTimer;
    /**
     * Milliseconds left before timeout. It may start out zero or negative if the end time has
     * already passed.
     */
    private long mCountdown;
    /**
     * True only between onStart and onStop. applyData and both event handlers do nothing outside
     * that window.
     */
    private boolean isStarted = false;

    private ImageView typeIconIV;
    private ImageView avatarIV;
    private TextView nameTV;
    private ImageView isAuthenticationIV;
    private ImageView isVipIV;
    private TextView userInfoTV;
    private TextView userSignTV;
    private Button cancelBTN;
    private Button confirmBTN;
    private TextView tip_price;//价格提示
    private TUser userInfo;
    private TUserExtendInfo userExtendInfo;
    private Listener mListener;
    /**
     * A value of 0 means no sound is playing. onStop only stops a non-zero session and then resets
     * it.
     */
    private int voiceSession; // 音频播放会话id

    private static final String CALL_SOUND_KEY = "CallSound";
    private static final String CALL_SOUND_FLAG = "flagcall";
    private static final String CALL_SOUND_PATH = "call";

    public RecommendVideoCallDialog(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState)
    {
        super.onViewCreated(savedInstanceState);
        typeIconIV = findViewById(R.id.iv_type_icon);
        avatarIV = findViewById(R.id.iv_avatar);
        nameTV = findViewById(R.id.tv_user_name);
        isAuthenticationIV = findViewById(R.id.iv_is_authentication);
        isVipIV = findViewById(R.id.iv_is_vip);
        tip_price = findViewById(R.id.tip_price);//价格提示
        userInfoTV = findViewById(R.id.tv_user_info);
        userSignTV = findViewById(R.id.tv_user_sign);
        cancelBTN = findViewById(R.id.btn_cancel);
        confirmBTN = findViewById(R.id.btn_confirm);
        // Each button reports to the listener through ThrottleClickListener. With no listener set,
        // a tap does nothing.
        cancelBTN.setOnClickListener((ThrottleClickListener) view -> {
            if (mListener != null)
                mListener.onCancel(this);
        });
        confirmBTN.setOnClickListener((ThrottleClickListener) view -> {
            if (mListener != null)
                mListener.onConfirm(this);
        });

        // Back presses and outside touches cannot close the prompt, so the owner must dismiss it
        // from its listener callbacks.
        setCancelable(false);
    }

    /**
     * 播放我的声音
     */
    private void playMySound() {
        //初始化设置SharedPreference
        SharedPreferences sharedPreferences= Utils.getApp().getSharedPreferences(CALL_SOUND_KEY, Context.MODE_PRIVATE);
        //getBoolean(键,默认值)，找不到该键时默认为真
        boolean flag=sharedPreferences.getBoolean(CALL_SOUND_FLAG,true);//决定开关铃声
        // An empty default means no custom ringtone has been saved.
        String path=sharedPreferences.getString(CALL_SOUND_PATH,"");//选取哪个铃声
        if (flag) {
            // A blank path plays the built-in call sound. Both paths start playback with the
            // looping flag set.
            if (!StringUtil.isBlank(path)) {
                try {
                    Uri uri=Uri.parse(path);
                    voiceSession = CentralHub.getService(IAudioPlayer.class).playAssetsSound(uri,true);
                } catch (Exception e) {
                    // If parsing or playing the saved path throws, the stored path is erased so
                    // later prompts go straight to the built-in sound, which is played now
                    // instead.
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
    public void onStart()
    {
        super.onStart();
        // Must be set before applyData below, or its isStarted check would skip binding.
        isStarted = true;
        // 播放音效
        playMySound();
        // 振动
        VibrateUtils.vibrate(new long[]{0, 1000, 1000, 2000, 2000, 1000}, 1);
        // 处理数据
        applyData();
        //广播
        UserRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cleared first so late events or setData calls during teardown are ignored.
        isStarted = false;
        // 停止倒计时
        stopCountdownTimer();
        // 停止音频播放
        if (voiceSession != 0)
        {
            CentralHub.getService(IAudioPlayer.class).stopSound(voiceSession);
            voiceSession = 0;
        }
        // 停止振动
        VibrateUtils.cancel();
        // Stops updates for a dialog that is no longer visible. onStart registers again if the
        // dialog is shown again.
        UserRepository.getInstance().getEventBus().unregister(this);
    }

    public void setListener(@Nullable Listener listener)
    {
        this.mListener = listener;
    }

    @Nullable
    public MoLiaoMQTTRecommendVideoCallNotify.Data getData()
    {
        return mData;
    }

    public void setData(@Nullable MoLiaoMQTTRecommendVideoCallNotify.Data data)
    {
        // Before onStart the data is only stored. While shown, the new data rebinds the views and
        // restarts the countdown.
        this.mData = data;
        applyData();
    }

    private void applyData()
    {
        if (!isStarted || mData == null)
            return;
        // 本地读发送者信息
        typeIconIV.setImageResource(R.mipmap.app_match_video_and_voice_apply_video_icon);
        // Each single-id lookup returns one entry that may be null when the data is not cached
        // locally. applyUserInfo tolerates either one being null, and the matching cache-change
        // event fills it in later.
        userInfo = UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(mData.getUser().getUserId())).get(0);
        userExtendInfo = UserRepository.getInstance().getUserExtendInfosNullable(Collections.singletonList(mData.getUser().getUserId())).get(0);
        applyUserInfo();
        // 显示并开始倒计时
        mCountdown = mData.getEndTime() - CommonRepository.getInstance().getServerTime();
        updateCountdownText();
        startCountdownTimer();
    }

    private void applyUserInfo()
    {
        // With no basic info the profile views keep whatever they showed before. Only the summary
        // line below is rebuilt.
        if (userInfo != null)
        {
            ImageUtil.getInstance().loadAvatar(getContext(), userInfo.getPortrait(), avatarIV, null);
            nameTV.setText(userInfo.getShowName());
            isAuthenticationIV.setVisibility(userInfo.getIsCertified() ? View.VISIBLE : View.GONE);
            isVipIV.setVisibility(userInfo.isVip() ? View.VISIBLE : View.GONE);
            userSignTV.setText(userInfo.getSign());
            userSignTV.setVisibility(!TextUtils.isEmpty(userInfo.getSign()) ? View.VISIBLE : View.GONE);
        }
        StringBuffer stringBuffer = new StringBuffer();
        if(userInfo != null){
            // The buffer is still empty here, so age never gets a leading separator.
            if (!TextUtils.isEmpty(stringBuffer))
                stringBuffer.append(" | ");
            Integer age = userInfo.getAge();
            // A missing age is formatted as 0 rather than left out.
            stringBuffer.append(I18nUtil.formatString(getActivity().getString(R.string.app_common_format_age),age == null ? 0 : age));
        }
        if (userExtendInfo != null){
            UserAttributesInfoBean userAttributesInfoBean = UserExtendInfoUtil.resolveUserAttributes(userExtendInfo.getAttributes());
             if (userAttributesInfoBean != null){
                 if (userAttributesInfoBean.getHeight() != null){
                     // The separator appears only when age came first. Age 25 with height "170cm"
                     // gives the formatted age, then " | 170cm", and with no basic info the line
                     // is just "170cm".
                     if (!TextUtils.isEmpty(stringBuffer))
                         stringBuffer.append(" | ");
                     stringBuffer.append(userAttributesInfoBean.getHeight().getName());
                 }
            }
        }
        // When neither source is available the summary becomes empty.
        userInfoTV.setText(stringBuffer);
    }

    private void updateCountdownText()
    {
        // Integer division truncates, so 800 ms left gives 0 and the label becomes plain Cancel.
        int countdown = (int)(mCountdown / 1000);
        if (countdown > 0)
            cancelBTN.setText(I18nUtil.formatString("%s(%ds)", getContext().getString(R.string.app_common_cancel), countdown).toLowerCase());
        else
            cancelBTN.setText(getContext().getString(R.string.app_common_cancel));
    }

    private void startCountdownTimer()
    {
        stopCountdownTimer();
        // Ticks once per second from the current mCountdown, redrawing the label on each tick.
        mCountDownTimer = new CountDownTimer(mCountdown, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                mCountdown = millisUntilFinished;
                updateCountdownText();
            }

            @Override
            public void onFinish()
            {
                mCountdown = 0;
                // Cleared before notifying the listener, so a later stopCountdownTimer, such as
                // from onStop after the owner dismisses, finds no finished timer to cancel.
                mCountDownTimer = null;
                updateCountdownText();
                // The dialog only reports the timeout and does not dismiss itself.
                if (mListener != null)
                    mListener.onTimeout(RecommendVideoCallDialog.this);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event)
    {
        if (!isStarted || mData == null)
            return;
        for (TUser user : event.getData())
        {
            // Only the current caller's entry matters, and the loop stops at the first match.
            if (user.getUserId() == mData.getUser().getUserId())
            {
                userInfo = user;
                applyUserInfo();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent event)
    {
        if (!isStarted || mData == null)
            return;
        for (TUserExtendInfo info : event.getData())
        {
            // A matching extended record replaces the cached one, and the summary is rebuilt so
            // the height reflects it.
            if (info.getUserId() == mData.getUser().getUserId())
            {
                userExtendInfo = info;
                applyUserInfo();
                break;
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.app_dialog_video_and_voice_apply;
    }

    public void setTips(String tipsStr){
        // A null value clears the tip. Calls made before the views exist are dropped, not kept for
        // later.
        tipsStr = tipsStr == null ? "" : tipsStr;
        if(tip_price != null){
            tip_price.setText(tipsStr);
        }
    }

    /**
     * Implemented by the owner. It receives a Cancel tap, a Confirm tap or countdown expiry, and
     * decides whether to dismiss.
     */
    public interface Listener
    {

        void onCancel(RecommendVideoCallDialog dialog);

        void onConfirm(RecommendVideoCallDialog dialog);

        void onTimeout(RecommendVideoCallDialog dialog);
    }
}
