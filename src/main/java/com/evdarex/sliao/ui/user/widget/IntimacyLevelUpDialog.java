/*
 * Shows a level-up dialog with the intimacy level and the other user's name. When the dialog
 * starts, the effect GIF plays once and the two text views fade in. When the GIF finishes, the
 * content shrinks toward the title bar and the dialog dismisses itself. While started, the dialog
 * listens on the user event bus so the name updates when cached user info changes. setIntimacy
 * refreshes the text and replays the animations if the dialog is showing.
 */
package com.evdarex.sliao.ui.user.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseEffectDialog;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 亲密度升级弹窗
 */
public class IntimacyLevelUpDialog extends BaseEffectDialog {

    private TUserIntimacyInfo intimacy;
    private GifImageView effectGIV;
    private FrameLayout contentFL;
    private TextView levelTV;
    private TextView infoTV;
    private GifDrawable effectDrawable;
    private AnimatorSet exitAnimator;
    private AnimatorSet enterAnimator;
    /**
     * Set just before the exit set is cancelled, because AnimatorSet.cancel also fires
     * onAnimationEnd, and that callback must not dismiss the dialog.
     */
    private boolean isExitAnimationCanceled;

    public IntimacyLevelUpDialog(Activity activity, TUserIntimacyInfo intimacy) {
        super(activity);
        this.intimacy = intimacy;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        contentFL = findViewById(R.id.fl_content);
        effectGIV = findViewById(R.id.giv_effect);
        levelTV = findViewById(R.id.tv_level);
        infoTV = findViewById(R.id.tv_info);

        Drawable drawable = effectGIV.getDrawable();
        if (drawable instanceof GifDrawable) {
            effectDrawable = (GifDrawable) drawable;
            // One loop means the GIF stops after a single pass, and that end fires the listener
            // below; stop and seekTo(0) hold the first frame until onStart plays it.
            effectDrawable.setLoopCount(1);
            effectDrawable.stop();
            effectDrawable.seekTo(0);
            // the exit animation starts once the effect has played through
            effectDrawable.addAnimationListener((i) -> playExitAnimation());
        }

        updateIntimacy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAnimation();
        // Registered only between onStart and onStop, so cache events never reach a stopped
        // dialog.
        UserRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAnimation();
        UserRepository.getInstance().getEventBus().unregister(this);
    }

    public void setIntimacy(TUserIntimacyInfo intimacy) {
        this.intimacy = intimacy;
        updateIntimacy();
        if (isShowing()) {
            startAnimation();
        }
    }

    /**
     * Returns 0 when there is no locally cached level config or no level matches the current
     * intimacy value.
     */
    private int getIntimacyLevel() {
        LevelConfigBean config = MoLiaoRepository.getInstance().getIntimacyLevelConfigFromLocal();
        if (config != null) {
            LevelConfigBean.LevelBean level = config.getLevelByIntimacy(intimacy.getIntimacy());
            if (level != null) {
                return level.getLevel();
            }
        }
        return 0;
    }

    private void updateIntimacy() {
        int level = getIntimacyLevel();
        levelTV.setText(String.valueOf(level));
        // The lookup may return a null user; updateInfo then leaves the info text unchanged until
        // a cache event supplies the user.
        TUser intimacyUser = UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(intimacy.getUserId())).get(0);
        updateInfo(intimacyUser, level);
    }

    private void updateInfo(TUser user, int level) {
        if (user == null) {
            return;
        }
        String name = user.getShowName();
        if (name == null) {
            name = "";
        }
        // Names longer than 8 characters keep their first 7 plus "...", so "abcdefghij" shows as
        // "abcdefg..."; an 8-character name is kept whole.
        if (name.length() > 8) {
            name = name.substring(0, 7) + "...";
        }
        infoTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_intimacy_level_up_info), name, level));
    }

    private void startAnimation() {
        // Stops both sets first, so a replay from setIntimacy also cancels a running exit instead
        // of letting it dismiss the dialog.
        stopAnimation();
        playEnterAnimation();
    }

    private void stopAnimation() {
        stopEnterAnimation();
        stopExitAnimation();
    }

    private void playEnterAnimation() {
        stopEnterAnimation();
        effectDrawable.start();
        // Undoes the exit animation, which leaves the content moved and scaled to zero.
        contentFL.setTranslationY(0f);
        contentFL.setScaleX(1f);
        contentFL.setScaleY(1f);
        levelTV.setAlpha(0f);
        infoTV.setAlpha(0f);
        // Built on first play and reused; later plays only restart it.
        if (enterAnimator == null) {
            ObjectAnimator levelAnimator = (ObjectAnimator) ObjectAnimator.ofFloat(levelTV, "alpha", 0f, 1).setDuration(300);
            ObjectAnimator infoAnimator = (ObjectAnimator) ObjectAnimator.ofFloat(infoTV, "alpha", 0f, 1).setDuration(300);
            enterAnimator = new AnimatorSet();
            // Both fades run together for 300 ms after a 200 ms delay.
            enterAnimator.play(levelAnimator).with(infoAnimator).after(200);
        }
        enterAnimator.start();
    }

    private void stopEnterAnimation() {
        effectDrawable.stop();
        effectDrawable.seekTo(0);
        if (enterAnimator != null) {
            enterAnimator.cancel();
        }
    }

    private void playExitAnimation() {
        stopExitAnimation();
        // The set and its target offset are computed on first use from the layout at that moment
        // and reused afterward.
        if (exitAnimator == null) {
            // offset that moves the content's center to the center of the page title bar
            float translationY = ImmersionBar.getStatusBarHeight(mActivity) + getContext().getResources().getDimensionPixelSize(com.qingheapp.live.R.dimen.page_title_height) / 2f - contentFL.getTop() - contentFL.getHeight() / 2f;
            // For example, a 60 px status bar and a 120 px title give a target of 120; content
            // with top 400 and height 200 has its center at 500, so it moves by -380 px.
            ObjectAnimator positionAnimator = (ObjectAnimator) ObjectAnimator.ofFloat(contentFL, "translationY", 0, translationY).setDuration(500);
            ObjectAnimator xAnimator = (ObjectAnimator) ObjectAnimator.ofFloat(contentFL, "scaleX", 1, 0).setDuration(500);
            ObjectAnimator yAnimator = (ObjectAnimator) ObjectAnimator.ofFloat(contentFL, "scaleY", 1, 0).setDuration(500);
            exitAnimator = new AnimatorSet();
            exitAnimator.playTogether(positionAnimator, xAnimator, yAnimator);
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A cancelled run from stopExitAnimation ends here without dismissing.
                    if (isExitAnimationCanceled) {
                        return;
                    }
                    // Dismissing after the host activity is destroyed is skipped.
                    if (!mActivity.isDestroyed()) {
                        dismiss();
                    }
                }
            });
        }
        // Cleared after any cancel above, so that a normal finish of this run dismisses the
        // dialog.
        isExitAnimationCanceled = false;
        exitAnimator.start();
    }

    private void stopExitAnimation() {
        if (exitAnimator != null) {
            isExitAnimationCanceled = true;
            exitAnimator.cancel();
        }
    }

    /**
     * Delivered on the main thread so the text view can be updated; only the first entry whose id
     * matches the dialog's user is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        for (TUser user : event.getData()) {
            if (user.getUserId() == intimacy.getUserId()) {
                updateInfo(user, getIntimacyLevel());
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_intimacy_level_up;
    }
}
