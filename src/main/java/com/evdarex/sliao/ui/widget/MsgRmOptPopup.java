/*
 * Popup placed below its anchor and centred horizontally, offering three text options whose taps
 * go to a MsgOptListener. tv_top calls deleteAll, tv_delete calls deleteNoRead and tv_cancel calls
 * onCancel. It fades in and out over 100 ms and never dismisses itself, so closing after a choice
 * is up to the listener. setListener must be called before the user taps.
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

public class MsgRmOptPopup extends BasePopupWindow {
    private TextView tv_top,tv_delete,tv_cancel;

    /**
     * This nested interface shares its simple name with the one in MsgOptPopup but has different
     * methods, so callers must import the right one.
     */
    private MsgOptListener mListener;

    public MsgRmOptPopup(Context context) {
        super(context);
        setContentView(R.layout.app_widget_popup_msg_rm_opt);
    }

    @Override
    public void onViewCreated(View contentView) {
        setBlurBackgroundEnable(false);
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        tv_top = findViewById(R.id.tv_top);
        tv_delete = findViewById(R.id.tv_delete);
        tv_cancel = findViewById(R.id.tv_cancel);

        // View ids and callbacks do not match by name: the view with id tv_top triggers deleteAll.
        tv_top.setOnClickListener((ThrottleClickListener) v -> {
            mListener.deleteAll();
        });
        tv_delete.setOnClickListener((ThrottleClickListener) v -> {
            mListener.deleteNoRead();
        });
        tv_cancel.setOnClickListener((ThrottleClickListener) v -> {
            mListener.onCancel();
        });
    }

    @Override
    protected Animation onCreateShowAnimation(int w, int h) {
        // 100 ms alpha fade for showing; the dismiss animation uses the same duration with
        // AlphaConfig.OUT.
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

    public interface MsgOptListener {
        void deleteAll();
        void deleteNoRead();
        void onCancel();
    }
}
