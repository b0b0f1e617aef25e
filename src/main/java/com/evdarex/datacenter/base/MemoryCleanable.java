package com.evdarex.datacenter.base;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * A memory cache that shrinks when the system is short of memory. clearMemory gets the fraction
 * of its maximum size to keep: 0 drops everything.
 */
public abstract class MemoryCleanable {
    protected MemoryCleanable(Context context) {
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                if (level >= TRIM_MEMORY_COMPLETE) {
                    clearMemory(0f);
                } else if (level >= TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_RUNNING_CRITICAL) {
                    clearMemory(0.25f);
                } else if (level >= TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_RUNNING_LOW) {
                    clearMemory(0.5f);
                }
            }

            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                clearMemory(0f);
            }
        });
    }

    /**
     * @param size the fraction of the maximum size to keep, from 0 to 1
     */
    protected abstract void clearMemory(float size);
}
