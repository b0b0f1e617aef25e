/*
 * Builds the chat input bar's contact button in code: an icon filling a FrameLayout, with a small
 * overlay image whose visibility is fixed by the show flag at construction. After the first
 * layout, the overlay is moved to sit beside the icon's drawn image. Parent clipping is disabled
 * so it can overhang the top edge. Clicks on the frame are forwarded to the optional listener.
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
import com.evdarex.uikit.util.ThrottleClickListener;

public class ChatMenuWechatHelper {
    private final FrameLayout rootFL;
    private final ImageView viewIV;

    public ChatMenuWechatHelper(ComponentActivity activity, boolean show, View.OnClickListener listener) {
        rootFL = new FrameLayout(activity);
        ImageView iconIV = new ImageView(activity);
        iconIV.setImageResource(R.mipmap.app_chat_input_wechat);
        rootFL.addView(iconIV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewIV = new ImageView(activity);
        viewIV.setImageResource(R.mipmap.app_chat_input_wechat_view);
        // Visibility is set only here; nothing in this class changes it later.
        viewIV.setVisibility(show ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams lpView = new FrameLayout.LayoutParams(SizeUtils.dp2px(27), SizeUtils.dp2px(27));
        lpView.topMargin = -SizeUtils.dp2px(9);
        rootFL.addView(viewIV, lpView);

        iconIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iconIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup parent = (ViewGroup) rootFL.getParent();
                if (parent != null) {
                    parent.setClipChildren(false);
                    ViewGroup parentParent = (ViewGroup) parent.getParent();
                    parentParent.setClipChildren(false);
                }

                // Same offset as the gift button: half of the width beyond the height, with 17dp
                // more from the start.
                int contentPadding = (iconIV.getWidth() - iconIV.getHeight()) / 2;

                FrameLayout.LayoutParams lpNew = (FrameLayout.LayoutParams) viewIV.getLayoutParams();
                lpNew.setMarginStart(contentPadding + SizeUtils.dp2px(17));
                viewIV.setLayoutParams(lpNew);
            }
        });

        // A null listener makes the button do nothing.
        rootFL.setOnClickListener((ThrottleClickListener) v -> {
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public View getView() {
        return rootFL;
    }
}
