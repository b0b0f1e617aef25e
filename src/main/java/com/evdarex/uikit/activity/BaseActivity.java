/*
 * Base activity that gates startup and times each setup phase. onCreate first drops the whole task
 * when the crash file was written within the last four seconds or when the splash screen has not
 * run, sending the user to splash in the second case. Otherwise it calls the subclass hooks in
 * this order: initBeforeView, then setContentView(getLayoutId()), then status bar setup, then
 * onViewCreated. The mIsDestroyBeforeView flag links onCreate and onDestroy, so onDestroyView runs
 * only for activities that built their view. The class also applies status bar font colour on
 * resume, hides the keyboard on touches and reports user interaction.
 */
package com.evdarex.uikit.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ThreadUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IInteraction;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.centralhub.services.IRouter;
import com.evdarex.core.utils.PathUtil;
import com.evdarex.uikit.R;
import com.evdarex.uikit.UIKit;
import com.evdarex.uikit.util.KeyboardUtils;
import com.evdarex.uikit.util.MethodCostCollector;

import java.io.File;

import me.jessyan.autosize.AutoSizeCompat;

public abstract class BaseActivity extends AppCompatActivity
{
    private static final String TAG = "BaseActivity";
    private static final String TAG_LIFECYCLE = TAG + "Lifecycle";

    /**
     * Defaults to dark status bar text. It is applied in onResume, or right away by
     * setStatusBarDark when the activity is already resumed.
     */
    private boolean mIsStatusBarDark = true;
    private KeyboardHideChecker mKeyboardHideChecker;

    /**
     * True when onCreate returned before the view was built, which makes onDestroy skip
     * onDestroyView.
     */
    protected boolean mIsDestroyBeforeView;
    protected ILogger mLogger;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mLogger = CentralHub.getService(ILogger.class);
        //method collector
        MethodCostCollector.getInstance().start();

        // 1. detect crash restart
        File fileCrash = new File(PathUtil.getCrashFilePath());
        // For example, a crash file written 2500 ms ago gives 2500 <= 4000, so the task is
        // cleared. A missing file has lastModified() 0, so the difference is the whole epoch time
        // and the check fails.
        if (System.currentTimeMillis() - fileCrash.lastModified() <= 4000)
        {
            // detect crash restart
            // will clear task and activity stack
            if (mLogger != null)
            {
                mLogger = CentralHub.getService(ILogger.class);
                if (mLogger != null)
                {
                    mLogger.w(TAG, "Detect crash restart. Will finishAffinity. Class name: " + this.getClass().getName());
                }
            }
            // Set before finishAffinity so the coming onDestroy does not call onDestroyView on a
            // view that was never created.
            mIsDestroyBeforeView = true;
            finishAffinity();
            return;
        }

        // 2. detect splash activity launched
        if (!UIKit.getInstance().isSplashActivityLaunched())
        {
            // splash activity was not launched, so clear the task and go to splash
            if (mLogger != null)
            {
                mLogger.w(TAG, "Detect splash activity not launched. Will finishAffinity, Then toSplash. Class name: " + this.getClass().getName());
            }
            mIsDestroyBeforeView = true;
            finishAffinity();
            // The task is cleared first and splash is then started from this still-live context,
            // so splash becomes the fresh entry point.
            CentralHub.getService(IRouter.class).toSplash(this);
            return;
        }

        // initBeforeView runs before setContentView
        MethodCostCollector.getInstance().start();
        initBeforeView(savedInstanceState);
        if (mLogger != null)
        {
            mLogger.v(TAG_LIFECYCLE, getClass().getSimpleName()
                    + " initBeforeView cost: " + MethodCostCollector.getInstance().end());
        }
        // initBeforeView may call finish(). In that case no layout is inflated and onDestroyView
        // is skipped.
        if (isFinishing())
        {
            mIsDestroyBeforeView = true;
            return;
        }

        // set content view
        if (getLayoutId() > 0)
        {
            MethodCostCollector.getInstance().start();
            setContentView(getLayoutId());
            if (mLogger != null)
            {
                mLogger.v(TAG_LIFECYCLE, getClass().getSimpleName()
                        + " setContentView cost: " + MethodCostCollector.getInstance().end());
            }
        }

        // Runs after setContentView because the status bar view id is looked up in the inflated
        // layout.
        updateStatusBarView();

        // on view create
        MethodCostCollector.getInstance().start();
        onViewCreated(savedInstanceState);
        if (mLogger != null)
        {
            mLogger.v(TAG_LIFECYCLE, getClass().getSimpleName()
                    + " onViewCreated cost: " + MethodCostCollector.getInstance().end());
            mLogger.v(TAG_LIFECYCLE, getClass().getSimpleName()
                    + " create cost: " + MethodCostCollector.getInstance().end());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reapplied on each resume, since another screen may have changed the shared status bar
        // appearance.
        updateStatusBarDark();
    }

    /**
     * Final so subclasses release view state in onDestroyView, which runs only when onCreate got
     * past all its early returns.
     */
    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        if (!mIsDestroyBeforeView)
        {
            MethodCostCollector.getInstance().start();
            onDestroyView();
            if (mLogger != null)
            {
                mLogger.v(TAG_LIFECYCLE, getClass().getSimpleName()
                        + " onDestroyView cost: " + MethodCostCollector.getInstance().end());
            }
        }
    }

    protected void initBeforeView(@Nullable Bundle savedInstanceState)
    {

    }

    protected int getLayoutId()
    {
        return 0;
    }

    /**
     * Overrides should call super, otherwise the window background fallback below is lost.
     */
    protected void onViewCreated(@Nullable Bundle savedInstanceState)
    {
        int resource = getBackgroundDrawableResource();
        // A result of 0 from getBackgroundDrawableResource means no custom background, so the
        // kit's window colour is used.
        getWindow().setBackgroundDrawableResource(resource == 0 ? R.color.uikit_window_background_color : resource);
    }

    protected void onDestroyView()
    {

    }

    /**
     * set StatusBar is Dark
     */
    public void setStatusBarDark(boolean isStatusBarDark)
    {
        mIsStatusBarDark = isStatusBarDark;
        // Before RESUMED the new value is only stored, and onResume applies it later.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
        {
            updateStatusBarDark();
        }
    }

    /**
     * get StatusBar is Dark
     */
    public boolean isStatusBarDark()
    {
        return mIsStatusBarDark;
    }

    /**
     * set keyboard hide checker
     */
    public void setKeyboardHideChecker(KeyboardHideChecker checker)
    {
        this.mKeyboardHideChecker = checker;
    }

    protected int getBackgroundDrawableResource()
    {
        return 0;
    }

    public void updateStatusBarDark()
    {
        ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDark())
                .init();
    }

    private void updateStatusBarView()
    {
        // Only an id above 0 is used; the default 0 leaves the status bar padding unmanaged.
        if (getStatusBarId() > 0)
        {
            ImmersionBar.with(this)
                    .statusBarView(getStatusBarId())
                    .init();
        }
    }

    protected int getStatusBarId()
    {
        return 0;
    }

    @Override
    public Resources getResources()
    {
        // The density adjustment runs only on the main thread; other threads get the unadjusted
        // resources.
        if (ThreadUtils.isMainThread())
        {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        }
        return super.getResources();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A checker that has been set replaces the default focus-based rule completely.
        if (mKeyboardHideChecker == null
                ? KeyboardUtils.shouldHideKeyboard(getCurrentFocus(), ev)
                : mKeyboardHideChecker.shouldHideKeyboardOnTouch(ev))
        {
            // dismiss keyboard
            com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(this);
        }
        // The event is always passed on, whether or not the keyboard was hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Each touch or key interaction on this activity is reported to the shared interaction
        // service.
        CentralHub.getService(IInteraction.class).onUserInteraction();
    }

    /**
     * decides whether to hide keyboard on touch
     */
    public interface KeyboardHideChecker
    {
        /**
         * whether hide keyboard on touch
         */
        boolean shouldHideKeyboardOnTouch(MotionEvent ev);
    }
}
