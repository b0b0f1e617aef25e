/*
 * Popup with two text options, placed below its anchor and centred horizontally, that fades in and
 * out over 100 ms. onViewCreated finds the views and forwards taps on the top and delete options
 * to a MsgOptListener set through setListener, so the listener must be set before the user can
 * tap. setIsTop relabels the top option for an item that is already on top.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ThrottleClickListener;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class MsgOptPopup extends BasePopupWindow {
    private TextView tv_top,tv_delete;
    private View lineVW;
    private MsgOptListener mListener;

    public MsgOptPopup(Context context) {
        super(context);
        setContentView(R.layout.app_widget_popup_msg_opt);
    }

    @Override
    public void onViewCreated(View contentView) {
        setBlurBackgroundEnable(false);
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        tv_top = findViewById(R.id.tv_top);
        tv_delete = findViewById(R.id.tv_delete);
        lineVW = findViewById(R.id.vw_line);

        // The lambda is cast to ThrottleClickListener so it can serve as the click listener; the
        // popup never dismisses itself here, which leaves closing to the listener.
        tv_top.setOnClickListener((ThrottleClickListener) v -> {
            mListener.clickTop();
        });
        tv_delete.setOnClickListener((ThrottleClickListener) v -> {
            mListener.clickDelete();
        });
    }

    @Override
    protected Animation onCreateShowAnimation(int w, int h) {
        // AnimationHelper builds an alpha animation and its duration is forced to 100 ms in the
        // creation callback; the dismiss animation mirrors this with AlphaConfig.OUT.
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .toShow(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        animation.setDuration(100);
                    }
                });
    }

    @Override
    protected Animation onCreateDismissAnimation(int w, int h) {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        animation.setDuration(100);
                    }
                });
    }

    public void setListener(MsgOptListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Only switches the label to the untop string; passing false leaves the current text, so a
     * reused popup keeps the untop label. tv_top is assigned in onViewCreated, so this relies on
     * that having run.
     */
    public void setIsTop(boolean isTop){
        if (isTop) tv_top.setText(R.string.app_common_untop);
    }

    private void showFocusDialog(){

    }

    public interface MsgOptListener {
        void clickTop();
        void clickDelete();
    }
}
