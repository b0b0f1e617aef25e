package com.evdarex.uikit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's fragments: inflates getLayoutId, gives the status bar's height to the view of
 * getStatusBar, and applies the status bar font colour whenever the fragment is resumed.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Null until a fragment sets it: the hosting activity then keeps its own status bar font.
     */
    private Boolean mIsStatusBarDark;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container only lends its layout params; the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), isAttachToRoot(container) ? container : null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View statusBar = getStatusBar();
        if (statusBar != null) {
            ImmersionBar.with(this).statusBarView(statusBar).init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBarDark();
    }

    protected abstract int getLayoutId();

    /**
     * The view that stands in for the status bar, or null when the layout has none.
     */
    @Nullable
    protected View getStatusBar() {
        return null;
    }

    /**
     * Whether the layout's root takes its layout params from the container; false inflates it
     * without a parent.
     */
    protected boolean isAttachToRoot(@Nullable ViewGroup container) {
        return true;
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return requireView().findViewById(id);
    }

    /**
     * Before resume only the flag is stored, and onResume applies it.
     */
    public void setStatusBarDark(boolean isStatusBarDark) {
        mIsStatusBarDark = isStatusBarDark;
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            updateStatusBarDark();
        }
    }

    public Boolean isStatusBarDark() {
        return mIsStatusBarDark;
    }

    public void updateStatusBarDark() {
        if (mIsStatusBarDark != null) {
            ImmersionBar.with(this).statusBarDarkFont(mIsStatusBarDark).init();
        }
    }
}
