package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.gyf.immersionbar.ImmersionBar;
import com.evdarex.uikit.R;

/**
 * Base of the app's dialogs, tied to the activity that shows them. Subclasses give the layout and
 * find their views in onViewCreated; the window size, dim, animation and status bar view can be
 * overridden. Touches in the dialog count as user interaction of the activity.
 */
public abstract class BaseDialog extends AppCompatDialog {
    protected final Activity mActivity;

    public BaseDialog(Activity activity) {
        super(activity, R.style.uikit_common_dialog);
        mActivity = activity;
        setOwnerActivity(activity);
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        window.setCallback(new UserInteractionCallback(mActivity, window.getCallback()));
        window.setWindowAnimations(getWindowAnimations());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getWindowWidth();
        params.height = getWindowHeight();
        params.gravity = Gravity.CENTER;
        params.dimAmount = getDimAmount();
        window.setAttributes(params);
        onViewCreated(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getStatusBarId() > 0) {
            ImmersionBar.with(mActivity, this).statusBarView(getStatusBarId()).init();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getStatusBarId() > 0) {
            ImmersionBar.destroy(mActivity, this);
        }
    }

    protected abstract int getLayoutId();

    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
    }

    protected int getWindowWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getWindowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 0 leaves what is behind the dialog undimmed, 1 hides it.
     */
    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * A window animation style; 0 shows and hides the dialog without animation.
     */
    protected int getWindowAnimations() {
        return R.style.uikit_dialog_animation;
    }

    /**
     * Id of a view in the layout that takes the height of the status bar, or 0 for none.
     */
    protected int getStatusBarId() {
        return 0;
    }
}
