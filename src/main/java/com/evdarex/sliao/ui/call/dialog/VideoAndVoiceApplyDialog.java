/*
 * Shows an incoming voice or video call request as a non-cancelable dialog with the caller's
 * profile, a price tip and a countdown on the cancel button. setData stores the call event, and
 * applyData renders it once onViewCreated has found the views, in whichever order the two arrive.
 * onStart starts the ringtone, vibration and event-bus registration, and onStop undoes all three
 * and stops the timer. Profile-cache events redraw the caller section, and the listener gets
 * confirm, cancel or timeout callbacks.
 */
package com.evdarex.sliao.ui.call.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.MoLiaoCallOrderReceivedEvent;
import com.evdarex.datacenter.event.UserExtendInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.UserAttributesInfoBean;
import com.evdarex.datacenter.utils.UserExtendInfoUtil;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.VibrateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.internal.StringUtil;

public class VideoAndVoiceApplyDialog extends BaseDialog
{
    /**
     * Name of the SharedPreferences file that holds the ringtone settings read by playMySound.
     */
    private static final String CALL_SOUND_KEY = "CallSound";
    /**
     * Boolean key for whether the ringtone plays; a missing value counts as true.
     */
    private static final String CALL_SOUND_FLAG_B = "flagcall";
    /**
     * String key for a custom ringtone URI; a missing value counts as blank, which selects the
     * bundled sound.
     */
    private static final String CALL_SOUND_FLAG_C = "call";

    private ImageView typeIconIV;
    private ImageView avatarIV;
    private TextView nameTV;
    private ImageView isAuthenticationIV;
    private ImageView isVipIV;
    private TextView userInfoTV;
    private TextView userSignTV;
    private Button cancelBTN;
    private Button confirmBTN;
    private TextView tip_price;

    /**
     * Set only at the end of onViewCreated; applyData and the cache handlers return early until
     * then, so view fields are never touched while still null.
     */
    private boolean isCreated = false;
    private VideoAndVoiceApplyDialog.VideoAndVoiceApplyDialogListener mListener;
    private MoLiaoCallOrderReceivedEvent mData;
    /**
     * Remaining time in milliseconds, written by applyData and by each timer tick, and read by
     * updateCountdownText.
     */
    private long mCountdown;
    private CountDownTimer mCountDownTimer;

    private TUser userInfo;
    private TUserExtendInfo userExtendInfo;

    /**
     * Session handle returned by the audio player; 0 means nothing is playing, so onStop only
     * stops a sound that was started.
     */
    private int voiceSession;
    /**
     * Passed in by the caller and used only for the call-price request, separately from the call
     * event in mData.
     */
    private long callId;

    public VideoAndVoiceApplyDialog(Activity activity, long callId)
    {
        super(activity);
        this.callId = callId;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.app_dialog_video_and_voice_apply;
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
        userInfoTV = findViewById(R.id.tv_user_info);
        userSignTV = findViewById(R.id.tv_user_sign);
        cancelBTN = findViewById(R.id.btn_cancel);
        confirmBTN = findViewById(R.id.btn_confirm);
        tip_price = findViewById(R.id.tip_price);

        // Both buttons only forward to the listener; dismissing the dialog is left to the
        // listener.
        cancelBTN.setOnClickListener((ThrottleClickListener) v ->
        {
            if (mListener != null)
                mListener.onCancel(this);
        });
        confirmBTN.setOnClickListener((ThrottleClickListener) v ->
        {
            if (mListener != null)
                mListener.onConfirm(this);
        });

        // With back and outside taps disabled, the dialog closes only through the listener's
        // handling of confirm, cancel or timeout.
        setCancelable(false);
        isCreated = true;
        // Covers setData having been called before the views existed; if no data has arrived yet,
        // applyData returns at once.
        applyData();
    }

    /**
     * Plays the ringtone only when the enabled flag is true. A non-blank stored URI is parsed and
     * played as an asset sound. If parsing or playback throws, the stored URI is cleared so later
     * calls go straight to the bundled sound, and the bundled sound plays now. A blank URI also
     * uses the bundled sound. Both paths pass true as the second argument and keep the returned
     * session for onStop.
     */
    private void playMySound() {
        SharedPreferences sp = Utils.getApp().getSharedPreferences(CALL_SOUND_KEY,Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean(CALL_SOUND_FLAG_B,true);
        String uri = sp.getString(CALL_SOUND_FLAG_C,"");
        if (flag) {
            if (!StringUtil.isBlank(uri)) {
                try {
                    Uri playUri = Uri.parse(uri);
                    voiceSession = CentralHub.getService(IAudioPlayer.class).playAssetsSound(playUri,true);
                } catch (Exception e) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(CALL_SOUND_FLAG_C,"");
                    editor.apply();
                    voiceSession = CentralHub.getService(IAudioPlayer.class).playResSound(R.raw.app_sound_call_direct_bg, true);
                }
            } else {
                // 新电话铃声
                voiceSession = CentralHub.getService(IAudioPlayer.class).playResSound(R.raw.app_sound_call_direct_bg, true);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // 播放自己设置的来电铃声
        playMySound();
        // 震动
        VibrateUtils.vibrate(new long[] { 0, 1000, 1000, 2000, 2000, 1000 }, 1);

        // Registered here and unregistered in onStop, so the cache handlers run only while the
        // dialog is started.
        UserRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Stopping the timer first keeps onFinish, and so onTimeout, from firing on a dialog that
        // is no longer shown.
        stopCountdownTimer();
        if (voiceSession != 0)
        {
            CentralHub.getService(IAudioPlayer.class).stopSound(voiceSession);
            voiceSession = 0;
        }
        VibrateUtils.cancel();

        UserRepository.getInstance().getEventBus().unregister(this);
    }

    public void setListener(VideoAndVoiceApplyDialog.VideoAndVoiceApplyDialogListener listener)
    {
        mListener = listener;
    }

    public MoLiaoCallOrderReceivedEvent getData()
    {
        return mData;
    }

    /**
     * Can be called again with a new event; applyData then redraws everything and restarts the
     * countdown.
     */
    public void setData(MoLiaoCallOrderReceivedEvent data)
    {
        mData = data;
        applyData();
    }

    /**
     * Does nothing until both the views and the data exist. It sets the type icon, reads the
     * caller's cached profile and extended info, draws them, then starts the countdown from the
     * server-side deadline.
     */
    private void applyData()
    {
        if (!isCreated)
            return;
        if (mData == null)
            return;

        switch (mData.getType())
        {
            // 1:语音，2：视频
            case 1:
                typeIconIV.setImageResource(R.mipmap.app_match_video_and_voice_apply_voice_icon);
                break;
            case 2:
                typeIconIV.setImageResource(R.mipmap.app_match_video_and_voice_apply_video_icon);
                break;
            default:
                // Any type other than 1 or 2 leaves the icon unchanged after this debug check.
                CommonUtil.debugThrow("Wrong type: " + mData.getType());
                break;
        }
        // Looks up a one-element id list and keeps the first entry of the result; applyUserInfo
        // checks both lookups for null, and the cache events can fill them in later.
        userInfo = UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(mData.getUser().getUserId())).get(0);
        userExtendInfo = UserRepository.getInstance().getUserExtendInfosNullable(Collections.singletonList(mData.getUser().getUserId())).get(0);
        applyUserInfo();
        // Remaining time is the end time minus the current server time, treated as milliseconds.
        // For example, 30500 gives a 30 s label. A deadline already past, such as -4000, is raised
        // to 1 ms so the timer still starts and times out almost at once.
        mCountdown = Math.max(1, mData.getEndTime() - CommonRepository.getInstance().getServerTime());
        updateCountdownText();
        startCountdownTimer();
    }

    /**
     * Fills the profile views, builds the summary line, and may request the call price. It is
     * called from applyData and from both cache handlers, so the price request can run more than
     * once.
     */
    private void applyUserInfo()
    {
        if (userInfo != null)
        {
            ImageUtil.getInstance().loadAvatar(getContext(), userInfo.getPortrait(), avatarIV, null);
            nameTV.setText(userInfo.getShowName());
            isAuthenticationIV.setVisibility(userInfo.getIsCertified() ? View.VISIBLE : View.GONE);
            isVipIV.setVisibility(userInfo.isVip() ? View.VISIBLE : View.GONE);
            userSignTV.setText(userInfo.getSign());
            userSignTV.setVisibility(TextUtils.isEmpty(userInfo.getSign()) ? View.GONE : View.VISIBLE);
        }
        // Builds the summary line of age and height. A missing age shows as 0. The height is added
        // only when the attributes parse to a bean with a height, using " | " as the separator
        // when the line already has text.
        StringBuffer textBTemp = new StringBuffer();
        if (userInfo != null)
        {
            if (!TextUtils.isEmpty(textBTemp))
                textBTemp.append(" | ");
            Integer age = userInfo.getAge();
            textBTemp.append(I18nUtil.formatString(getActivity().getString(R.string.app_common_format_age), age == null ? 0 : age));
        }
        if (userExtendInfo != null)
        {
            UserAttributesInfoBean userAttrI = UserExtendInfoUtil.resolveUserAttributes(userExtendInfo.getAttributes());
            if (userAttrI != null && userAttrI.getHeight() != null)
            {
                if (!TextUtils.isEmpty(textBTemp))
                    textBTemp.append(" | ");
                textBTemp.append(userAttrI.getHeight().getName());
            }
        }
        userInfoTV.setText(textBTemp);

        // 提示这次通话需要花钱
        TUser me = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // 自己性别为1且对方性别为0时，需要加提示
        if (me != null && me.getGender() == 1 && userInfo != null && userInfo.getGender() == 0) {
            MoLiaoRepository.getInstance().getUserCallPriceByCallId(callId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) super.getActivity(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            (data) -> {
                                Integer priceVideo = data.getVideo(); // 视频价格
                                Integer priceVoice = data.getVoice(); // 音频价格
                                // 查看用户支付优惠券
                                SelfRepository.getInstance().getMyCoupon(userInfo.getUserId())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mActivity)))
                                        .subscribe(result -> {
                                            if (result != null) {
                                                // First branch: coupons are available. A null or
                                                // non-positive discount is set to 1.0 so the full
                                                // price is shown. For example, a voice price of 20
                                                // with discount 0.8 gives 16.0, shown as 16 after
                                                // intValue truncation.
                                                if (result.getCanUseCoupon() != null && result.getCanUseCoupon() > 0) {
                                                    Double sumP = 0.0;
                                                    if (result.getDiscount() == null || result.getDiscount() <= 0) {
                                                        result.setDiscount(1.0);
                                                    }
                                                    // 当折扣为0时说明折扣直接不计算
                                                    switch (mData.getType())
                                                    {
                                                        // 1:语音，2：视频
                                                        case 1:
                                                            sumP = priceVoice*result.getDiscount();
                                                            break;
                                                        case 2:
                                                            sumP = priceVideo*result.getDiscount();
                                                            break;
                                                    }
                                                    Integer canUseCoupon = result.getCanUseCoupon();
                                                    String couponPriceStr = I18nUtil.formatString("(%s)",
                                                            (I18nUtil.formatString(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),sumP.intValue())));
                                                    // The minute count and the discounted price are
                                                    // joined into one tip; the price text comes from a
                                                    // format resource filled with the truncated amount.
                                                    setTips("本次通话免费"+canUseCoupon + "分钟," + canUseCoupon + "分钟后"  + couponPriceStr);
                                                } else if (result.getVipFree() != null && result.getVipFree() > 0) {
                                                    setTips(("本次通话将由" + Utils.getApp().getString(R.string.app_vip_free_call_txt)).replace("(", "").replace(")", ""));
                                                } else {
                                                    // 这里要完美适配有折扣和没有折扣的时候
                                                    if (result.getDiscount() != null && result.getDiscount() > 0.0) {
                                                        // 有
                                                        Double sumP = 0.0;
                                                        String couponPriceStr;
                                                        switch (mData.getType())
                                                        {
                                                            // 1:语音，2：视频
                                                            case 1:
                                                                sumP = priceVoice*result.getDiscount();
                                                                couponPriceStr = I18nUtil.formatString("(%s)",
                                                                        (I18nUtil.formatString(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),sumP.intValue())));
                                                                if (sumP.intValue() == 0) {
                                                                    setTips("本次通话免费");
                                                                } else {
                                                                    setTips("本次通话将消耗" + couponPriceStr);
                                                                }
                                                                break;
                                                            case 2:
                                                                sumP = priceVideo*result.getDiscount();
                                                                couponPriceStr = I18nUtil.formatString("(%s)",
                                                                        (I18nUtil.formatString(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),sumP.intValue())));
                                                                if (sumP.intValue() == 0) {
                                                                    setTips("本次通话免费");
                                                                } else {
                                                                    setTips("本次通话将消耗" + couponPriceStr);
                                                                }
                                                                break;
                                                        }
                                                    } else {
                                                        // 没有
                                                        String couponPriceStr;
                                                        // With no usable discount, the plain price for the
                                                        // call type is shown; a price of 0 gives the fixed
                                                        // free text.
                                                        double sumP = 0.0;
                                                        switch (mData.getType())
                                                        {
                                                            // 1:语音，2：视频
                                                            case 1:
                                                                sumP = priceVoice*1.0;
                                                                couponPriceStr = I18nUtil.formatString("(%s)",
                                                                        (I18nUtil.formatString(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),(int)sumP)));
                                                                if (sumP == 0) {
                                                                    setTips("本次通话免费");
                                                                } else {
                                                                    setTips("本次通话将消耗" + couponPriceStr);
                                                                }
                                                                break;
                                                            case 2:
                                                                sumP = priceVideo*1.0;
                                                                couponPriceStr = I18nUtil.formatString("(%s)",
                                                                        (I18nUtil.formatString(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),(int)sumP)));
                                                                if (sumP == 0) {
                                                                    setTips("本次通话免费");
                                                                } else {
                                                                    setTips("本次通话将消耗" + couponPriceStr);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                                if (result.getTips() == null || StringUtil.isBlank(result.getTips())) {
                                                    setTips("");
                                                }
                                            } else {
                                                setTips("");
                                            }
                                        },error -> {
                                            // A failed coupon request shows the error as a toast
                                            // and clears the tip. A failed price request only
                                            // shows a toast.
                                            CentralHub.getService(IToast.class).toastThrowable(error);
                                            setTips("");
                                        });

                            },
                            CentralHub.getService(IToast.class)::toastThrowable
                    );
        }
    }

    /**
     * Shows whole seconds by integer division, so 30500 ms reads as 30 and anything under 1000 ms
     * shows the cancel label without a number.
     */
    private void updateCountdownText()
    {
        int countdown = (int) (mCountdown / 1000);
        if (countdown > 0)
            cancelBTN.setText(I18nUtil.formatString("%s(%ds)", getContext().getString(R.string.app_common_cancel), countdown).toLowerCase());
        else
            cancelBTN.setText(getContext().getString(R.string.app_common_cancel));
    }

    /**
     * Cancels any running timer first, so repeated setData calls never leave two timers ticking.
     * It then counts down from mCountdown in 1000 ms steps.
     */
    private void startCountdownTimer()
    {
        stopCountdownTimer();

        mCountDownTimer = new CountDownTimer(mCountdown, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Each tick stores the remaining milliseconds, so the label follows the timer
                // instead of a separate counter.
                mCountdown = millisUntilFinished;
                updateCountdownText();
            }

            @Override
            public void onFinish()
            {
                mCountdown = 0;
                // Cleared before the listener runs, so a later stopCountdownTimer call does not
                // cancel a timer that has already finished.
                mCountDownTimer = null;
                updateCountdownText();
                if (mListener != null)
                    mListener.onTimeout(VideoAndVoiceApplyDialog.this);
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

    /**
     * Runs on the main thread. It ignores events until the view and data exist, then takes the
     * first entry whose user id matches the caller, redraws the profile, and stops searching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event)
    {
        if (!isCreated)
            return;
        if (mData == null)
            return;

        for (TUser data : event.getData())
        {
            if (data.getUserId() != mData.getUser().getUserId())
                continue;
            userInfo = data;
            applyUserInfo();
            return;
        }
    }

    /**
     * Same matching as the profile handler, but it replaces the extended info that the height in
     * the summary line is read from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent event)
    {
        if (!isCreated)
            return;
        if (mData == null)
            return;

        for (TUserExtendInfo data : event.getData())
        {
            if (data.getUserId() != mData.getUser().getUserId())
                continue;
            userExtendInfo = data;
            applyUserInfo();
            return;
        }
    }

    /**
     * 设置消耗提示
     */
    private void setTips(String tips) {

        // Null is turned into an empty string so the view never receives null.
        Log.d("设置价格",tips+"");
        if (tips == null) {
            tips = "";
        }
        // If the field was never set, it is looked up again. When the layout has no such view, the
        // tip is dropped without error.
        if (tip_price == null) {
            tip_price = findViewById(R.id.tip_price);
            Log.d("设置价格","tip_price is null");
            if (tip_price == null) {
                return;
            }
        }
        tip_price.setText(tips);
        Log.d("设置价格",tips+"");
    }

    /**
     * Callbacks for the two buttons and for the countdown running out. Each gets this dialog so
     * the receiver can read getData or dismiss it.
     */
    public interface VideoAndVoiceApplyDialogListener
    {
        void onConfirm(VideoAndVoiceApplyDialog dialog);

        void onCancel(VideoAndVoiceApplyDialog dialog);

        void onTimeout(VideoAndVoiceApplyDialog dialog);
    }
}
