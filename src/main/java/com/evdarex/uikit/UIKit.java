package com.evdarex.uikit;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Entry of the uikit module: set up once from the application, and remembers whether the splash
 * screen has run in this process.
 */
public class UIKit {
    private static UIKit sInstance;

    private boolean mIsSplashActivityLaunched;

    private UIKit() {
    }

    public static UIKit getInstance() {
        if (sInstance == null) {
            sInstance = new UIKit();
        }
        return sInstance;
    }

    public void init(Application application) {
        // The utils, toasts and loading popups of this module all reach the app through Utils.
        Utils.init(application);
    }

    public boolean isSplashActivityLaunched() {
        return mIsSplashActivityLaunched;
    }

    public void setSplashActivityLaunched(boolean launched) {
        mIsSplashActivityLaunched = launched;
    }
}
