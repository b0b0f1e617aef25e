/*
 * Builds a small popup anchored below and horizontally centred on a view. Its layout has a "top"
 * entry and a "delete" entry, and each forwards its click to the MsgOptListener set through
 * setListener. onViewCreated hides the top entry and the divider, so only delete is shown. Showing
 * and dismissing each use a 100 ms alpha fade.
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

public class BlackOptPopup extends BasePopupWindow {

    private TextView tv_top,tv_delete;
    private View lineVW;

    public interface MsgOptListener{
        void clickTop();
        void clickDelete();
    }

    private MsgOptListener mListener;

    public BlackOptPopup(Context context) {
        super(context);
        // setContentView comes before onViewCreated's lookups, which depend on the content view
        // being present.
        setContentView(R.layout.app_widget_popup_msg_opt);
    }

    @Override
    public void onViewCreated(View contentView) {
        // The background is not blurred. GravityMode.RELATIVE_TO_ANCHOR places the popup relative
        // to the anchor it is shown at, here below it and centred.
        setBlurBackgroundEnable(false);
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

        tv_top = findViewById(R.id.tv_top);
        // Both the top entry and the divider line are hidden, so the popup shows only the delete
        // entry. The top entry's click handler is still attached.
        tv_top.setVisibility(View.GONE);
        tv_delete= findViewById(R.id.tv_delete);
        lineVW = findViewById(R.id.vw_line);
        lineVW.setVisibility(View.GONE);

        tv_top.setOnClickListener((ThrottleClickListener) v -> {
            // The listener is read when the click happens, so setListener can be called any time
            // before the user taps.
            mListener.clickTop();
        });

        tv_delete.setOnClickListener((ThrottleClickListener) v -> {
            mListener.clickDelete();
        });

    }

    @Override
    protected Animation onCreateShowAnimation(int width, int height) {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow(new AnimationHelper.OnAnimationCreateListener() {
            @Override
            public void onAnimationCreated(Animation animation) {
                // Both animations are shortened to 100 ms fades through the same callback pattern.
                animation.setDuration(100);
            }
        });
    }

    @Override
    protected Animation onCreateDismissAnimation(int width, int height) {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toDismiss(new AnimationHelper.OnAnimationCreateListener() {
            @Override
            public void onAnimationCreated(Animation animation) {
                animation.setDuration(100);
            }
        });
    }

    public void setListener(MsgOptListener listener) {
        mListener = listener;
    }

    public void setDeleteTitle(String title){
        // The text changes only after onViewCreated has found the view and only while the delete
        // entry is visible; otherwise the call is ignored and nothing is stored for later.
        if (null != tv_delete && tv_delete.getVisibility() == View.VISIBLE){
            tv_delete.setText(title);
        }
    }
}
