package com.evdarex.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

/**
 * MutableLiveData that posts only changes. The value last given to postDiffValue is kept at once,
 * so getDiffValue sees it even before the post reaches the main thread.
 */
public class DiffMutableLiveData<T> extends MutableLiveData<T> {
    private T mDiffValue;

    public DiffMutableLiveData() {
    }

    public DiffMutableLiveData(T value) {
        super(value);
        mDiffValue = value;
    }

    /**
     * A value equal to the last one is dropped, so observers are not called again for it.
     */
    public synchronized void postDiffValue(T value) {
        if (!Objects.equals(mDiffValue, value)) {
            mDiffValue = value;
            postValue(value);
        }
    }

    public synchronized T getDiffValue() {
        return mDiffValue;
    }
}
