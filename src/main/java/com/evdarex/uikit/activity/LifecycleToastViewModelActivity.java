package com.evdarex.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * BaseActivity holding one view model of the class getViewModelClass names, made by the
 * activity's default factory after onViewCreated. A view model that observes lifecycles follows
 * this activity's lifecycle.
 */
public abstract class LifecycleToastViewModelActivity<T extends ViewModel> extends BaseActivity {
    private T mViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only once BaseActivity has built the views, so that onViewModelCreate can bind them.
        if (mIsDestroyBeforeView || isFinishing()) {
            return;
        }
        mViewModel = new ViewModelProvider(this).get(getViewModelClass());
        if (mViewModel instanceof LifecycleObserver) {
            getLifecycle().addObserver((LifecycleObserver) mViewModel);
        }
        onViewModelCreate();
    }

    protected abstract Class<T> getViewModelClass();

    /**
     * Called once the view model exists; subclasses bind their views to it here.
     */
    protected void onViewModelCreate() {
    }

    public T getViewModel() {
        return mViewModel;
    }
}
