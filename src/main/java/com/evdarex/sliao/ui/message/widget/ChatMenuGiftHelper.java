/*
 * Builds the gift button for the chat input bar in code: a FrameLayout holding the gift icon, with
 * a discount badge and a new-gift icon layered over its top edge. Once the first layout pass gives
 * the icon its size, the badges are shifted to sit near the icon's drawn image. Clipping on its
 * ancestors is turned off so the badges can overhang. Clicks, badge visibility and event updates
 * are then handed to a GiftDiscountNewHelper.
 */
package com.evdarex.sliao.ui.message.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;

public class ChatMenuGiftHelper {
    private final FrameLayout rootFL;
    private final DiscountView discountVW;
    private final ImageView newIV;

    public ChatMenuGiftHelper(ComponentActivity activity, View.OnClickListener listener) {
        rootFL = new FrameLayout(activity);
        ImageView giftIV = new ImageView(activity);
        giftIV.setImageResource(R.mipmap.app_chat_input_gift);
        rootFL.addView(giftIV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        discountVW = new DiscountView(activity);
        discountVW.setVisibility(View.GONE);
        FrameLayout.LayoutParams lpDiscount = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative top margin lifts the badge 9dp above the frame; it stays visible only
        // because clipping is disabled on the parents after layout.
        lpDiscount.topMargin = -SizeUtils.dp2px(9);
        rootFL.addView(discountVW, lpDiscount);

        newIV = new ImageView(activity);
        newIV.setImageResource(R.mipmap.app_chat_input_gift_new);
        newIV.setVisibility(View.GONE);
        FrameLayout.LayoutParams lpNew = new FrameLayout.LayoutParams(SizeUtils.dp2px(27), SizeUtils.dp2px(27));
        lpNew.topMargin = -SizeUtils.dp2px(9);
        rootFL.addView(newIV, lpNew);

        giftIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the offsets are computed only on the first layout.
                giftIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup parent = (ViewGroup) rootFL.getParent();
                if (parent != null) {
                    parent.setClipChildren(false);
                    ViewGroup parentParent = (ViewGroup) parent.getParent();
                    parentParent.setClipChildren(false);
                }

                // Half of the width beyond the height: width 60px and height 40px give 10px, so
                // each badge's start margin becomes 10px plus 17dp.
                int contentPadding = (giftIV.getWidth() - giftIV.getHeight()) / 2;

                FrameLayout.LayoutParams lpDiscount = (FrameLayout.LayoutParams) discountVW.getLayoutParams();
                lpDiscount.setMarginStart(contentPadding + SizeUtils.dp2px(17));
                discountVW.setLayoutParams(lpDiscount);

                FrameLayout.LayoutParams lpNew = (FrameLayout.LayoutParams) newIV.getLayoutParams();
                lpNew.setMarginStart(contentPadding + SizeUtils.dp2px(17));
                newIV.setLayoutParams(lpNew);
            }
        });

        // Not stored; the lifecycle observer and click listener it registers keep it reachable.
        new GiftDiscountNewHelper(activity, rootFL, discountVW, newIV, listener);
    }

    public View getView() {
        return rootFL;
    }
}
