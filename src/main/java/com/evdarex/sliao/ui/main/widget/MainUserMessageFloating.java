/*
 * Shows a message banner that slides in from above and back out. show fills the views from a
 * MessageTop and animates the content from minus its height down to zero. hide animates it back
 * and clears the message when the slide finishes; hideNow drops it at once. A tap on the content
 * or the close icon goes through userHide, which hides at once and then runs the callback given to
 * setUserHideCallBack; hide and hideNow do not run that callback.
 */
package com.evdarex.sliao.ui.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.message.top.MessageTop;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Banner at the top of the main screen for an incoming message: avatar, name and text. Tapping it
 * opens the chat with the sender; the close button hides it and tells the user-hide callback.
 */
public class MainUserMessageFloating extends FrameLayout {
    /**
     * Milliseconds, used for both the slide in and the slide out.
     */
    private static final long ANIMATION_DURATION = 200;

    private final View contentVW;
    private final ImageView avatarIV;
    private final TextView nameTV;
    private final TextView contentTV;
    /**
     * Message currently shown. It is null after any completed hide, and the tap handler checks it
     * before routing.
     */
    private MessageTop mMessageTop;
    private Runnable mUserHideCallBack;

    public MainUserMessageFloating(@NonNull Context context) {
        this(context, null);
    }

    public MainUserMessageFloating(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.app_widget_main_user_message_floating, this, true);
        contentVW = findViewById(R.id.cl_muf_content);
        avatarIV = findViewById(R.id.iv_muf_avatar);
        nameTV = findViewById(R.id.tv_muf_name);
        contentTV = findViewById(R.id.tv_muf_content);
        // Starts hidden so that hide() can tell from visibility whether there is anything to
        // animate.
        contentVW.setVisibility(GONE);
        contentVW.setOnClickListener((ThrottleClickListener) v -> {
            // Routes only when a message with a user is shown; the banner is hidden either way.
            if (mMessageTop != null && mMessageTop.getUser() != null) {
                RouterImpl.getInstance().toPrivateChat(ActivityUtils.getActivityByContext(getContext()), mMessageTop.getUser().getUserId(), false);
            }
            userHide();
        });
        findViewById(R.id.iv_muf_close).setOnClickListener((ThrottleClickListener) v -> userHide());
    }

    public void setUserHideCallBack(Runnable callBack) {
        mUserHideCallBack = callBack;
    }

    public void show(MessageTop messageTop) {
        mMessageTop = messageTop;
        // messageTop and its user are dereferenced without a check, so both must be non-null here.
        TUser user = messageTop.getUser();
        ImageUtil.getInstance().loadAvatar(getContext(), user.getPortrait(), avatarIV, null);
        nameTV.setText(user.getShowName());
        contentTV.setText(messageTop.getContent());
        // Cancelling lets a new show interrupt a running slide. An interrupted hide's end action
        // does not run, so that hide neither sets GONE nor runs its callback.
        contentVW.animate().cancel();
        // The content starts GONE and has not been laid out, so its height can still be 0 on the
        // first show; the banner then appears without a visible slide.
        contentVW.setTranslationY(-contentVW.getHeight());
        contentVW.setVisibility(VISIBLE);
        contentVW.animate().translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Slides the banner away; the callback runs once it is gone (at once when nothing shows).
     */
    public void hide(@Nullable Runnable callback) {
        // Nothing is visible, so the callback runs synchronously and no state changes.
        if (contentVW.getVisibility() != VISIBLE) {
            if (callback != null) callback.run();
            return;
        }
        // An earlier slide cancelled here loses its end action, and a previous hide's callback is
        // skipped.
        contentVW.animate().cancel();
        contentVW.animate().translationY(-contentVW.getHeight()).setDuration(ANIMATION_DURATION).withEndAction(() -> {
            contentVW.setVisibility(GONE);
            mMessageTop = null;
            if (callback != null) callback.run();
        }).start();
    }

    public void hideNow() {
        // Cancelling drops any pending hide end action, so that hide's callback never runs.
        contentVW.animate().cancel();
        contentVW.setVisibility(GONE);
        mMessageTop = null;
    }

    private void userHide() {
        hideNow();
        if (mUserHideCallBack != null) {
            mUserHideCallBack.run();
        }
    }
}
