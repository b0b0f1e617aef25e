package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Full-screen dialog for an effect played over the page: nothing behind it is dimmed and its own
 * animations replace the window's.
 */
public abstract class BaseEffectDialog extends BaseDialog {

    public BaseEffectDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getWindowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected float getDimAmount() {
        return 0f;
    }

    @Override
    protected int getWindowAnimations() {
        return 0;
    }
}
