/*
 * Shows a centred dialog with one gift's icon, name and count, and its diamond and intimacy
 * prices, plus a confirm button that sends the gift or just closes. newInstance packs all inputs
 * into the fragment arguments. onViewCreated unpacks them, labels the confirm button and fills the
 * views through updateUI. The confirm click picks a normal gift request, a heartbeat gift request,
 * or a plain dismiss. Both requests show a global loading indicator while running and stop
 * delivering results once the fragment is destroyed.
 */
package com.evdarex.sliao.ui.message.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.effect.EffectHelper;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class ShowGiftDetailDialog extends DialogFragment {
    private static final String GIFT_TYPE = "gift_type";
    private static final String GIFT = "gift";
    private static final String GIFT_NUM = "gift_num";
    private static final String USER_ID = "user_id";
    private static final String IS_SELF = "is_self";
    private static final String IS_CHAT = "is_chat";

    // 礼物图标
    private ImageView giftIconIV;
    private TextView giftNameNumTV;
    // 礼物价格
    private TextView giftPriceTV;
    // 确认按钮
    private LinearLayout confirmLL;
    private TextView confirmTV;
    private TextView confirmTipTV;
    private DiscountView discountDV;

    private int giftType;
    private GiftShopItemBean gift;
    private long userId;
    private int giftNum;
    //是否是自己礼物
    private boolean isSelf;
    //是否是聊天礼物
    private boolean isChat;

    /**
     * Passing values through arguments rather than fields lets the fragment rebuild them after it
     * is recreated, since onViewCreated reads only from the Bundle. The gift must be Parcelable to
     * go in the Bundle.
     */
    public static ShowGiftDetailDialog newInstance(int giftType, int giftNum, GiftShopItemBean gift, long userId, boolean isSelf, boolean isChat) {
        ShowGiftDetailDialog dialog = new ShowGiftDetailDialog();
        Bundle args = new Bundle();
        args.putInt(GIFT_TYPE, giftType);
        args.putInt(GIFT_NUM, giftNum);
        args.putParcelable(GIFT, gift);
        args.putLong(USER_ID, userId);
        args.putBoolean(IS_SELF, isSelf);
        args.putBoolean(IS_CHAT, isChat);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_dialog_show_gift_detail, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the dialog was made without newInstance.
        Bundle arguments = requireArguments();
        giftType = arguments.getInt(GIFT_TYPE);
        gift = arguments.getParcelable(GIFT);
        userId = arguments.getLong(USER_ID);
        giftNum = arguments.getInt(GIFT_NUM);
        isSelf = arguments.getBoolean(IS_SELF);
        isChat = arguments.getBoolean(IS_CHAT);

        giftIconIV = view.findViewById(R.id.iv_gift_icon);
        giftNameNumTV = view.findViewById(R.id.tv_gift_name_num);
        giftPriceTV = view.findViewById(R.id.tv_gift_price);
        confirmLL = view.findViewById(R.id.ll_confirm);
        confirmTV = view.findViewById(R.id.tv_confirm);
        confirmTipTV = view.findViewById(R.id.tv_confirm_tip);
        discountDV = view.findViewById(R.id.dv_discount);
        // The label has four cases. In chat, your own gift shows "send continue" and someone
        // else's shows "send back". Outside chat, your own gift shows "confirm" and someone else's
        // shows "send".
        if (isChat) {
            confirmTV.setText(getString(isSelf ? R.string.app_group_gift_send_continue : R.string.app_common_send_back));
        } else {
            confirmTV.setText(getString(isSelf ? R.string.app_common_confirm : R.string.app_group_gift_send_send));
        }
        // 确认按钮点击事件
        confirmLL.setOnClickListener((ThrottleClickListener) v -> {
            // In chat, giftType 0 sends a normal gift and any other value sends a heartbeat gift,
            // whatever isSelf is. Outside chat, only someone else's gift is sent, and your own
            // just closes the dialog.
            if (isChat) {
                if (giftType == 0) {
                    sendNormalGift();
                } else {
                    heartbeatGift();
                }
            } else {
                if (!isSelf) {
                    sendNormalGift();
                } else {
                    dismiss();
                }
            }

        });
        updateUI(gift);
    }

    private void updateUI(GiftShopItemBean gift) {
        ImageUtil.getInstance().loadImage(requireContext(), gift.getGift().getIcon(), giftIconIV, 0, null);
        // The label is the name, a literal X, then the count, e.g. "Rose" with giftNum 3 gives
        // "RoseX3". giftNum is used only here; neither send request passes it.
        giftNameNumTV.setText(I18nUtil.formatString("%sX%d", gift.getGift().getName(), giftNum));
        ConfigBean config = MoLiaoRepository.getInstance().getConfigFromLocal();
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // The discount display needs a cached own profile that is both certified and a real
        // person. It also needs gender 0, a configured female discount below 1, and a non-null
        // original price.
        boolean isCanUseDiscount = self != null && self.getIsCertified() && self.getIsRealPerson();
        double price;
        if (self != null && isCanUseDiscount && self.getGender() == 0
                && config.getGiftFemaleDiscount() < 1f && gift.getOriginalPrice() != null) {
            // When the discount applies, the main price line shows the original price. The tip
            // line shows gift.getPrice() as the price actually charged, and the discount badge
            // shows the configured rate.
            price = gift.getOriginalPrice();
            confirmTipTV.setText(I18nUtil.formatString(getString(R.string.app_dialog_show_gift_detail_confirm_tip),
                    gift.getPrice()));
            discountDV.setDiscount(config.getGiftFemaleDiscount());
            discountDV.setVisibility(View.VISIBLE);
        } else {
            price = gift.getPrice();
            discountDV.setVisibility(View.GONE);
        }
        // Intimacy is the configured ratio times the displayed price. For example, a ratio of 2
        // with a price of 100 gives 200, so it follows the original price whenever the discount
        // branch ran.
        double value = CommonRepository.getInstance().getApiConfigFromLocal().getIntimacyRatio() * price;
        //亲密度
        SpanUtils.with(giftPriceTV)
                .append(I18nUtil.formatString(getString(R.string.app_dialog_show_gift_detail_price_diamond),
                        price))
                .setForegroundColor(Color.parseColor("#A474FB"))
                .append(I18nUtil.formatString(getString(R.string.app_dialog_show_gift_detail_price_intimacy),
                        value)).setForegroundColor(Color.parseColor("#ACAEBF"))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if the fragment has no dialog at this point. Window settings are
        // applied in onStart, when the dialog's window is available.
        Window dialogWindow = Objects.requireNonNull(getDialog()).getWindow();
        //设置dialog进入和退出的动画效果
        dialogWindow.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // A dim of 0.5 half-darkens the screen behind the wrap-sized, centred dialog.
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    private void sendNormalGift() {
        CentralHub.getService(ILoading.class).showLoading();
        // The request is sent with the fixed trailing arguments 1 and 0. doFinally hides the
        // loading indicator after success, error or disposal alike. AutoDispose drops the result
        // if the fragment reaches ON_DESTROY first.
        MoLiaoRepository.getInstance().giftShop(userId, gift.getGift().getGiftId(), 1, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(giftSendResultBean -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_room_send_gift_success);
                    // The dialog closes only on success. On error a toast shows the throwable and
                    // the dialog stays open for another try.
                    dismiss();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void heartbeatGift() {
        CentralHub.getService(ILoading.class).showLoading();
        MoLiaoRepository.getInstance().heartbeatGift(userId, gift.getGift().getGiftId())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(heartBeatGiftRet -> {
                    // The dialog is dismissed before the heartbeat effect for this gift id starts
                    // playing, and only after the server call succeeds.
                    dismiss();
                    EffectHelper.getInstance().playHeartbeatEffect(gift.getGift().getGiftId(),
                            null);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

}
