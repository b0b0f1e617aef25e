/*
 * Shows a bottom-anchored dialog that offers a voice call or a video call to one user, each with
 * its price, and passes the chosen option to the host, which must implement
 * CallVideoAndVoiceDialogListener. Prices, the lock flag and the user id travel in the arguments
 * Bundle. newInstance writes them, and onCreate reads them into fields. onViewCreated then binds
 * the views, draws the prices through updatePrice and asks SelfRepository for the caller's coupon,
 * which can mark the prices as reduced. Each option click notifies the listener before dismissing,
 * and onStart styles the window once the dialog exists.
 */
package com.evdarex.sliao.ui.message.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

import org.jsoup.internal.StringUtil;

public class CallVideoAndVoiceDialog extends DialogFragment {
    /**
     * Set in onAttach from the host context; the option clicks call it without a null check.
     */
    private CallVideoAndVoiceDialogListener mListener;
    private static final String ARG_IS_LOCK = "is_lock";
    private static final String CALL_USERID = "call_userId";
    private static final String ARG_VOICE_PRICE = "voice_price";
    private static final String ARG_VIDEO_PRICE = "video_price";
    private LinearLayout voiceLL;
    private LinearLayout videoLL;
    private TextView voiceTV;
    private TextView videoTV;
    private TextView voicePriceTV;
    private TextView videoPriceTV;
    private TextView tv_video_price_yh;
    private TextView tv_voice_price_yh;
    private TextView tv_discount;
    private TextView tv_discount_tip;
    private TextView cancelTV;
    /**
     * When false, both option labels are drawn selected.
     */
    private boolean isLock;
    private long userId;
    /**
     * Below zero hides the price text and zero shows the no-price string; see updatePrice.
     */
    private int voicePrice;
    private int videoPrice;
    private ConstraintLayout cl_discount;

    /**
     * Stores every value in the arguments Bundle rather than only in fields, so the values come
     * back when the system recreates the fragment and onCreate reads them again.
     */
    public static CallVideoAndVoiceDialog newInstance(long userId, boolean isLock, int videoPrice,int voicePrice) {
        CallVideoAndVoiceDialog fragment = new CallVideoAndVoiceDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LOCK, isLock);
        args.putLong(CALL_USERID, userId);
        args.putInt(ARG_VIDEO_PRICE, videoPrice);
        args.putInt(ARG_VOICE_PRICE, voicePrice);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Writes the new prices back into the arguments so a recreated dialog keeps them, then redraws
     * the price texts at once. updatePrice writes to the views, so this expects onViewCreated to
     * have run.
     */
    public void setPrice(int videoPrice, int voicePrice) {
        Bundle args = requireArguments();
        args.putInt(ARG_VIDEO_PRICE, videoPrice);
        args.putInt(ARG_VOICE_PRICE, voicePrice);
        this.videoPrice = videoPrice;
        this.voicePrice = voicePrice;
        updatePrice();
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // requireArguments throws if no arguments were set; keys that are absent read as false, 0
        // and 0.
        isLock = args.getBoolean(ARG_IS_LOCK);
        userId = args.getLong(CALL_USERID);
        videoPrice = args.getInt(ARG_VIDEO_PRICE);
        voicePrice = args.getInt(ARG_VOICE_PRICE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_dialog_call_voice_and_video, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        voiceLL = view.findViewById(R.id.ll_voice);
        cl_discount = view.findViewById(R.id.cl_discount);
        videoLL = view.findViewById(R.id.ll_video);
        voiceTV = view.findViewById(R.id.tv_voice);
        videoTV = view.findViewById(R.id.tv_video);
        voicePriceTV = view.findViewById(R.id.tv_voice_price);
        videoPriceTV = view.findViewById(R.id.tv_video_price);
        tv_video_price_yh = view.findViewById(R.id.tv_video_price_yh);
        tv_voice_price_yh = view.findViewById(R.id.tv_voice_price_yh);
        tv_discount = view.findViewById(R.id.tv_discount);
        tv_discount_tip = view.findViewById(R.id.tv_discount_tip);
        cancelTV = view.findViewById(R.id.tv_cancel);
        // The selected state is the inverse of isLock, so a locked dialog shows both labels
        // unselected.
        voiceTV.setSelected(!isLock);
        videoTV.setSelected(!isLock);
        // Prices must be drawn before initMyCoupon, because its result strikes through the text
        // set here.
        updatePrice();
        initMyCoupon();
        // The listener is notified before dismiss; onAttach has already set mListener by the time
        // the view exists.
        voiceLL.setOnClickListener((ThrottleClickListener) v -> {
            mListener.callVoiceOnclickListener();
            dismiss();
        });
        videoLL.setOnClickListener((ThrottleClickListener) v -> {
            mListener.callVideoOnclickListener();
            dismiss();
        });
        cancelTV.setOnClickListener((ThrottleClickListener) v -> dismiss());
    }

    //初始化优惠券
    private void initMyCoupon() {
        // A null local user does not hide the block; the coupon request still runs.
        TUser tUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        //已知用户不是男性则隐藏
        if (tUser != null && tUser.getGender() != 1) {
            cl_discount.setVisibility(View.GONE);
            return;
        }

        // The result is observed on the main thread because the callback writes to views, and
        // AutoDispose ends the subscription with this fragment's lifecycle.
        SelfRepository.getInstance().getMyCoupon(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(couponsInfo -> {
                    if (couponsInfo != null) {

                        String title = couponsInfo.getTitle();
                        tv_discount.setText(title);
                        // Only one reduction label is shown, chosen in this order: a positive
                        // coupon count first, then positive VIP free calls, then a positive
                        // discount. If none applies, the prices stay plain while the title is
                        // still set.
                        if (couponsInfo.getCoupon() != null && couponsInfo.getCoupon() > 0) {
                            addVoicePriceTV("(通话券优先抵扣)");
                            addVideoPriceTV("(通话券优先抵扣)");
                        } else if (couponsInfo.getVipFree() != null && couponsInfo.getVipFree() > 0) {
                            addVoicePriceTV(getString(R.string.app_vip_free_call_txt));
                            addVideoPriceTV(getString(R.string.app_vip_free_call_txt));
                        } else if (couponsInfo.getDiscount() != null && couponsInfo.getDiscount() > 0) {
                            // The discount multiplies the plain price and intValue truncates, so
                            // voicePrice 25 with discount 0.5 gives 12.5, shown as 12.
                            Double aDouble = voicePrice * couponsInfo.getDiscount();
                            Double videoPrice2 = videoPrice * couponsInfo.getDiscount();
                            addVoicePriceTV(I18nUtil.formatString("(%s)", I18nUtil.formatString(getString(R.string.app_activity_recharge_setting_show_input_voice), aDouble.intValue())));
                            addVideoPriceTV(I18nUtil.formatString("(%s)", I18nUtil.formatString(getString(R.string.app_activity_recharge_setting_show_input_voice), videoPrice2.intValue())));
                        }
                        // Tapping the block opens the VIP screen only for a known user who is not
                        // VIP.
                        if (tUser != null && !tUser.isVip()) {
                            cl_discount.setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toMyVipActivity(requireActivity()));
                        }
                        // A blank tip hides the tip line, so an earlier tip never stays visible.
                        if (couponsInfo.getTips() != null && !StringUtil.isBlank(couponsInfo.getTips())) {
                            tv_discount_tip.setVisibility(View.VISIBLE);
                            tv_discount_tip.setText(couponsInfo.getTips());
                        } else {
                            tv_discount_tip.setVisibility(View.GONE);
                        }
                        // Shown first, then hidden again when isNull() reports that the result has
                        // no content.
                        cl_discount.setVisibility(View.VISIBLE);
                        if (couponsInfo.isNull()) {
                            cl_discount.setVisibility(View.GONE);
                        }

                    } else {
                        cl_discount.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // Failures only raise a toast; the block's visibility is left unchanged.
                    CentralHub.getService(IToast.class).toastThrowable(throwable);
                });
    }

    /**
     * Strikes through the current video price and shows the reduced label beside it; OR-ing the
     * paint flags keeps the other flags.
     */
    private void addVideoPriceTV(String s) {
        videoPriceTV.setText(videoPriceTV.getText());
        videoPriceTV.getPaint().setFlags(videoPriceTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_video_price_yh.setVisibility(View.VISIBLE);
        tv_video_price_yh.setText(s);
    }

    private void addVoicePriceTV(String s) {
        voicePriceTV.setText(voicePriceTV.getText());
        voicePriceTV.getPaint().setFlags(voicePriceTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Applies updatePrice's rule again: a negative price hides the price text.
        voicePriceTV.setVisibility(voicePrice < 0 ? View.GONE : View.VISIBLE);
        tv_voice_price_yh.setVisibility(View.VISIBLE);
        tv_voice_price_yh.setText(s);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casting the host context is how the listener is found, so a host that does not implement
        // the interface fails with ClassCastException at attach time.
        try {
            mListener = (CallVideoAndVoiceDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement PhoneAndWeixinDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, which is why styling happens here; requireNonNull
        // throws if the fragment has no dialog.
        Window window = Objects.requireNonNull(this.getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        // A transparent window background lets the layout's own background show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        if (windowParams != null) {
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Bottom gravity with full width and content height makes the dialog a bottom sheet,
            // and the rest of the screen is dimmed to 0.8.
            windowParams.dimAmount = 0.8f;
            windowParams.gravity = Gravity.BOTTOM;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Applies the same three cases to each price. A negative price hides the text, zero shows the
     * no-price string in parentheses, and a positive price is formatted into the price string in
     * parentheses, so videoPrice 50 puts 50 inside that string.
     */
    private void updatePrice() {
        if (videoPrice < 0) {
            videoPriceTV.setVisibility(View.GONE);
        } else if (videoPrice == 0) {
            videoPriceTV.setVisibility(View.VISIBLE);
            videoPriceTV.setText(I18nUtil.formatString("(%s)", getString(R.string.app_activity_recharge_setting_show_input_price_null)));
        } else {
            videoPriceTV.setVisibility(View.VISIBLE);
            videoPriceTV.setText(I18nUtil.formatString("(%s)", I18nUtil.formatString(getString(R.string.app_activity_recharge_setting_show_input_voice), videoPrice)));
        }
        if (voicePrice < 0) {
            voicePriceTV.setVisibility(View.GONE);
        } else if (voicePrice == 0) {
            voicePriceTV.setVisibility(View.VISIBLE);
            voicePriceTV.setText(I18nUtil.formatString("(%s)", getString(R.string.app_activity_recharge_setting_show_input_price_null)));
        } else {
            voicePriceTV.setVisibility(View.VISIBLE);
            voicePriceTV.setText(I18nUtil.formatString("(%s)", I18nUtil.formatString(getString(R.string.app_activity_recharge_setting_show_input_voice), voicePrice)));
        }
    }
    /**
     * Implemented by the host context; one method is called per option tap, just before the dialog
     * dismisses.
     */
    public interface CallVideoAndVoiceDialogListener {
        void callVoiceOnclickListener();

        void callVideoOnclickListener();
    }
}
