/*
 * Adds each tagged layout as an overlay window through the WindowManager and keeps it in a static
 * map by tag. Lifecycle callbacks, registered on the first with() call, hide a window while an
 * activity in its filter is in front. In this stub every window is a system overlay whatever show
 * pattern is set, so it stays up while the app is in the background. The library instead uses the
 * pattern: ONLY_FOREGROUND hides the float in the background, and CURRENT_ACTIVITY attaches it to
 * the activity itself.
 */
package com.lzf.easyfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the floating-window library's entry class: adds the given layout to the
 * WindowManager as a system overlay window, one per tag. The window can be dragged, is hidden while
 * an activity of its filter is in front and shown again when that activity leaves, and reports all
 * of it to its callbacks.
 */
public class EasyFloat {
    private static final Map<String, FloatWindow> windows = new HashMap<>();
    /** Class of the activity in front, or null; kept by the lifecycle callbacks. */
    private static Class<?> frontActivity;
    private static boolean lifecycleRegistered;

    public static Builder with(Activity activity) {
        if (!lifecycleRegistered) {
            lifecycleRegistered = true;
            if (activity instanceof LifecycleOwner
                    && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                frontActivity = activity.getClass();
            }
            activity.getApplication().registerActivityLifecycleCallbacks(new FrontTracker());
        }
        return new Builder(activity.getApplicationContext());
    }

    /**
     * Whether the window with this tag exists and is visible.
     */
    public static boolean isShow(String tag) {
        FloatWindow window = windows.get(tag);
        return window != null && window.root.getVisibility() == View.VISIBLE;
    }

    public static void show(String tag) {
        FloatWindow window = windows.get(tag);
        if (window != null) {
            window.setVisible(true);
        }
    }

    public static void dismiss(String tag) {
        dismiss(tag, false);
    }

    /**
     * Removes the window; force skips the exit animation.
     */
    public static void dismiss(String tag, boolean force) {
        FloatWindow window = windows.remove(tag);
        if (window != null) {
            window.remove(force);
        }
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private SidePattern sidePattern;
        private String tag;
        private boolean dragEnable;
        private boolean hasEditText;
        private int x;
        private int y;
        private int layoutChangedGravity = Gravity.START;
        private boolean widthMatch;
        private boolean heightMatch;
        private DefaultAnimator animator;
        private final Set<Class<?>> filter = new HashSet<>();
        private OnFloatCallbacks callbacks;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * Every window here is a system overlay, which is what ALL_TIME asks for.
         */
        public Builder setShowPattern(ShowPattern showPattern) {
            // The pattern argument is ignored in this stub. The library honours it: for example,
            // CURRENT_ACTIVITY shows the float inside the activity's own window, which needs no
            // permission to draw over other apps.
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        /**
         * A window with an EditText must take focus for the keyboard; others never do.
         */
        public Builder hasEditText(boolean hasEditText) {
            this.hasEditText = hasEditText;
            return this;
        }

        /**
         * Position of the window's top-left corner on the screen, in px.
         */
        public Builder setLocation(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /**
         * Which side stays in place when the window's content changes width.
         */
        public Builder setLayoutChangedGravity(int gravity) {
            layoutChangedGravity = gravity;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        public Builder setAnimator(DefaultAnimator animator) {
            this.animator = animator;
            return this;
        }

        /**
         * The window is hidden while an activity of one of these classes is in front.
         */
        public Builder setFilter(Class<?>... classes) {
            filter.addAll(Arrays.asList(classes));
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            if (windows.containsKey(tag)) {
                callbacks.createdResult(false, "a floating window with tag " + tag + " exists", null);
                return;
            }
            FloatWindow window = new FloatWindow(this);
            try {
                window.windowManager.addView(window.root, window.params);
            } catch (RuntimeException e) {
                // no permission to draw over other apps
                callbacks.createdResult(false, e.getMessage(), null);
                return;
            }
            windows.put(tag, window);
            callbacks.createdResult(true, null, window.root);
            window.setVisible(!filter.contains(frontActivity));
        }
    }

    private static class FloatWindow {
        private final Builder config;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private final FrameLayout root;
        private final int touchSlop;
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean dragging;

        @SuppressWarnings("deprecation")
        FloatWindow(Builder config) {
            this.config = config;
            windowManager = (WindowManager) config.context.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(config.context).getScaledTouchSlop();
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.TRANSLUCENT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | (config.hasEditText ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = config.x;
            params.y = config.y;
            params.width = config.widthMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = config.heightMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

            root = new FrameLayout(config.context) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    onTouch(event);
                    super.dispatchTouchEvent(event);
                    return true;
                }
            };
            LayoutInflater.from(config.context).inflate(config.layoutId, root, true);
            root.setVisibility(View.GONE);
            root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int change = (right - left) - (oldRight - oldLeft);
                if (oldRight == oldLeft || change == 0) {
                    return;
                }
                int horizontal = Gravity.getAbsoluteGravity(config.layoutChangedGravity, root.getLayoutDirection())
                        & Gravity.HORIZONTAL_GRAVITY_MASK;
                int shift = horizontal == Gravity.RIGHT ? change : horizontal == Gravity.CENTER_HORIZONTAL ? change / 2 : 0;
                if (shift != 0) {
                    params.x -= shift;
                    windowManager.updateViewLayout(root, params);
                }
            });
        }

        void setVisible(boolean visible) {
            if (visible == (root.getVisibility() == View.VISIBLE)) {
                return;
            }
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (config.animator != null) {
                    config.animator.enterAnim(root).start();
                }
                config.callbacks.show(root);
            } else {
                config.callbacks.hide(root);
            }
        }

        void remove(boolean force) {
            if (!force && config.animator != null && root.getVisibility() == View.VISIBLE) {
                Animator exit = config.animator.exitAnim(root);
                exit.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        windowManager.removeView(root);
                    }
                });
                exit.start();
            } else {
                windowManager.removeView(root);
            }
            config.callbacks.dismiss();
        }

        private void onTouch(MotionEvent event) {
            config.callbacks.touchEvent(root, event);
            if (!config.dragEnable) {
                return;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                        break;
                    }
                    dragging = true;
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    windowManager.updateViewLayout(root, params);
                    config.callbacks.drag(root, event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        break;
                    }
                    dragging = false;
                    if (config.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                        int screenWidth = root.getResources().getDisplayMetrics().widthPixels;
                        params.x = params.x + root.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - root.getWidth();
                        windowManager.updateViewLayout(root, params);
                    }
                    config.callbacks.dragEnd(root);
                    break;
            }
        }
    }

    /**
     * Keeps frontActivity and applies the windows' filters as activities come and go.
     */
    private static class FrontTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            frontActivity = activity.getClass();
            for (FloatWindow window : new ArrayList<>(windows.values())) {
                window.setVisible(!window.config.filter.contains(frontActivity));
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            frontActivity = null;
            for (FloatWindow window : new ArrayList<>(windows.values())) {
                if (window.config.filter.contains(activity.getClass())) {
                    window.setVisible(true);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
