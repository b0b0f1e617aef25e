/*
 * Puts the uikit PictureSelectorHelper behind the IPictureSelectorRegister service. The register
 * methods hand an activity or fragment to the helper. The obtain methods return the helper's
 * IPictureSelectorHelper for that same host. The single instance keeps no state, so every call
 * depends only on its argument.
 */
package com.evdarex.common.services;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evdarex.centralhub.services.pictureselector.IPictureSelectorHelper;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.uikit.util.PictureSelectorHelper;

public class PictureSelectorRegisterImpl implements IPictureSelectorRegister {
    private static PictureSelectorRegisterImpl sInstance;

    private PictureSelectorRegisterImpl() {

    }

    @NonNull
    public static PictureSelectorRegisterImpl getInstance() {
        if (sInstance == null) {
            sInstance = new PictureSelectorRegisterImpl();
        }
        return sInstance;
    }

    @Override
    public void register(@NonNull ComponentActivity activity) {
        PictureSelectorHelper.register(activity);
    }

    @Override
    public void registerFeedBack(@NonNull ComponentActivity activity) {
        // The feedback variant is a separate helper entry point, called here with false as its
        // flag.
        PictureSelectorHelper.registerFeedback(activity, false);
    }

    @Override
    public void register(@NonNull Fragment fragment) {
        PictureSelectorHelper.register(fragment);
    }

    /**
     * Returns whatever helper PictureSelectorHelper supplies for this activity, and never null per
     * the annotation.
     */
    @NonNull
    @Override
    public IPictureSelectorHelper obtain(@NonNull ComponentActivity activity) {
        return PictureSelectorHelper.obtain(activity);
    }

    @NonNull
    @Override
    public IPictureSelectorHelper obtain(@NonNull Fragment fragment) {
        return PictureSelectorHelper.obtain(fragment);
    }
}
