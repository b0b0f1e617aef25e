/*
 * Decides whether the gift button shows a new-gift icon, a female discount badge or neither, and
 * keeps that choice current. It follows the owner's lifecycle: on create it renders once and
 * registers on the repository's event bus, and on destroy it unregisters. Each
 * IsNewGiftChangedEvent re-renders on the main thread. A click marks the new gift as viewed before
 * forwarding to the caller's listener.
 */
package com.evdarex.sliao.ui.message.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.IsNewGiftChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.uikit.util.ThrottleClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftDiscountNewHelper {
    private final DiscountView discountDV;
    private final ImageView newIV;

    public GiftDiscountNewHelper(LifecycleOwner owner, View clickableView, DiscountView discountDV, ImageView newIV,
                                 View.OnClickListener listener) {
        this.discountDV = discountDV;
        this.newIV = newIV;
        // A LifecycleRegistry replays ON_CREATE to observers added later, so registration still
        // happens if the owner is already created.
        owner.getLifecycle().addObserver(((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_CREATE) {
                updateView();
                MoLiaoRepository.getInstance().getEventBus().register(this);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                MoLiaoRepository.getInstance().getEventBus().unregister(this);
            }
        }));
        clickableView.setOnClickListener((ThrottleClickListener) v -> {
            // Marked as viewed before the caller's listener runs.
            MoLiaoRepository.getInstance().setNewGiftViewed();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    private void updateView() {
        //如果没看过新礼物，那么不管显示新礼物还是折扣，都只能显示新礼物
        if (MoLiaoRepository.getInstance().isNewGiftNotView()) {
            discountDV.setVisibility(View.GONE);
            newIV.setVisibility(View.VISIBLE);
            return;
        }
        TUser selfInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Only self users with gender code 0 can see the discount badge, and only when certified,
        // a real person, and given a config discount below 1. A discount of 0.8 shows the badge,
        // while 1 or a missing config hides both icons.
        if (selfInfo != null && selfInfo.getGender() == 0) {
            ConfigBean config = MoLiaoRepository.getInstance().getConfigFromLocal();
            boolean isCertified = selfInfo.getIsCertified() && selfInfo.getIsRealPerson();
            if (config == null || config.getGiftFemaleDiscount() >= 1 || !isCertified) {
                discountDV.setVisibility(View.GONE);
                newIV.setVisibility(View.GONE);
            } else {
                discountDV.setDiscount(config.getGiftFemaleDiscount());
                discountDV.setVisibility(View.VISIBLE);
                newIV.setVisibility(View.GONE);
            }
        } else {
            discountDV.setVisibility(View.GONE);
            newIV.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsNewGiftChanged(IsNewGiftChangedEvent e) {
        updateView();
    }
}
