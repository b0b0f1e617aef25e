package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Stand-in for the popup library's BasePopupWindow: shows its content view in an Android
 * PopupWindow over the context's activity, at the given gravity relative to a point or in the
 * window's centre, with the subclass's show and dismiss animations. A tap outside closes it.
 */
public class BasePopupWindow {
    public enum GravityMode {
        /** The gravity says on which side of the anchor point the popup lies. */
        RELATIVE_TO_ANCHOR
    }

    private final Context context;
    private final PopupWindow popupWindow;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View contentView;
    private GravityMode gravityMode;
    private int popupGravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void setContentView(int layoutResId) {
        contentView = LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
        popupWindow.setContentView(contentView);
        onViewCreated(contentView);
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * This stand-in never blurs what lies behind the popup.
     */
    public void setBlurBackgroundEnable(boolean enable) {
    }

    public void setPopupGravity(GravityMode mode, int gravity) {
        gravityMode = mode;
        popupGravity = gravity;
    }

    public void onViewCreated(View contentView) {
    }

    protected Animation onCreateShowAnimation(int width, int height) {
        return null;
    }

    protected Animation onCreateDismissAnimation(int width, int height) {
        return null;
    }

    /**
     * Shows the popup with its gravity inside the activity's window.
     */
    public void showPopupWindow() {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAtLocation(activityWindowView(), popupGravity, 0, 0);
        startShowAnimation();
    }

    /**
     * Shows the popup at the point (x, y) in window coordinates; with RELATIVE_TO_ANCHOR the
     * gravity puts it on that side of the point, e.g. BOTTOM | CENTER_HORIZONTAL centres it just
     * below.
     */
    public void showPopupWindow(int x, int y) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int left = x;
        int top = y;
        if (gravityMode == GravityMode.RELATIVE_TO_ANCHOR) {
            int horizontal = Gravity.getAbsoluteGravity(popupGravity, contentView.getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                left = x - width / 2;
            } else if (horizontal == Gravity.LEFT) {
                left = x - width;
            }
            int vertical = popupGravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.CENTER_VERTICAL) {
                top = y - height / 2;
            } else if (vertical == Gravity.TOP) {
                top = y - height;
            }
        }
        popupWindow.showAtLocation(activityWindowView(), Gravity.START | Gravity.TOP, left, top);
        startShowAnimation();
    }

    /**
     * Plays the dismiss animation, if any, and closes the popup when it ends.
     */
    public void dismiss() {
        if (!popupWindow.isShowing()) {
            return;
        }
        Animation animation = onCreateDismissAnimation(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        if (animation == null) {
            popupWindow.dismiss();
            return;
        }
        contentView.startAnimation(animation);
        handler.postDelayed(popupWindow::dismiss, animation.getDuration());
    }

    private void startShowAnimation() {
        Animation animation = onCreateShowAnimation(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        if (animation != null) {
            contentView.startAnimation(animation);
        }
    }

    private View activityWindowView() {
        Context base = context;
        while (!(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        return ((Activity) base).getWindow().getDecorView();
    }
}
