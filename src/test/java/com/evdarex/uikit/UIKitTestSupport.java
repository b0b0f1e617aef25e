package com.evdarex.uikit;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IInteraction;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.common.services.InteractionImpl;
import com.evdarex.common.services.LoggerImpl;

import org.robolectric.RuntimeEnvironment;

/**
 * What the application sets up before any BaseActivity runs: the uikit, the logger and the
 * interaction service, and the splash screen having been launched.
 */
public final class UIKitTestSupport {
    private UIKitTestSupport() {
    }

    public static void startApp() {
        UIKit.getInstance().init(RuntimeEnvironment.getApplication());
        CentralHub.registerService(ILogger.class, LoggerImpl.getInstance());
        CentralHub.registerService(IInteraction.class, InteractionImpl.getInstance());
        UIKit.getInstance().setSplashActivityLaunched(true);
    }
}
