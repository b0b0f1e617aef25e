/*
 * Wraps another Window.Callback and, before passing key, shortcut, trackball and generic-motion
 * events and touch-downs to it, reports them as user interaction through the activity's
 * onUserInteraction. All other callbacks are forwarded unchanged. Every method returns whatever
 * the wrapped callback returns, so it alone still decides whether an event is consumed. The
 * activity is kept only by the Activity constructor; an instance built from a Context keeps none
 * and so only forwards.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Window callback wrapper that reports user interaction to the given activity
 * before delegating every call to the wrapped callback.
 */
public class UserInteractionCallback implements Window.Callback {
    /**
     * Null when built through the Context constructor, which is why every report is guarded by a
     * null check.
     */
    private final Activity mActivity;
    /**
     * Called without a null check in every method, so it must be non-null.
     */
    private final Window.Callback cb;

    public UserInteractionCallback(Activity activity, Window.Callback cb) {
        mActivity = activity;
        this.cb = cb;
    }

    /**
     * The context argument is neither stored nor used; an instance made here reports no
     * interaction and acts as a plain pass-through.
     */
    public UserInteractionCallback(Context context, Window.Callback cb) {
        mActivity = null;
        this.cb = cb;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The report comes before delegation, so onUserInteraction runs even when the wrapped
        // callback then ignores the event.
        if (null != mActivity) {
            mActivity.onUserInteraction();
        }
        return cb.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (null != mActivity) {
            mActivity.onUserInteraction();
        }
        return cb.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is reported, so one gesture counts once: a tap made of DOWN, MOVE,
        // MOVE, UP calls onUserInteraction a single time while all four events are still
        // forwarded.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (null != mActivity) {
                mActivity.onUserInteraction();
            }
        }
        return cb.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (null != mActivity) {
            mActivity.onUserInteraction();
        }
        return cb.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (null != mActivity) {
            mActivity.onUserInteraction();
        }
        return cb.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Accessibility population is not user input, so nothing is reported here.
        return cb.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // From here on, the panel, menu, window-state, search and action-mode callbacks are pure
        // forwarding with no interaction report.
        return cb.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return cb.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return cb.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return cb.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return cb.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        cb.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        cb.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        cb.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        cb.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        cb.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        cb.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return cb.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return cb.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return cb.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return cb.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        cb.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        cb.onActionModeFinished(mode);
    }
}
