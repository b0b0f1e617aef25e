package com.evdarex.sliao.util.onekeylogin;

/**
 * One-key login through the mobile carrier (com.mobile.auth.gatewayauth). The SDK here can't reach
 * a carrier, so one-key login is never available and the login screen offers phone login.
 */
public class OneKeyLoginHelper {
    private static OneKeyLoginHelper sInstance;

    private OneKeyLoginHelper() {
    }

    public static OneKeyLoginHelper getInstance() {
        if (sInstance == null) {
            sInstance = new OneKeyLoginHelper();
        }
        return sInstance;
    }

    /**
     * Sets up the SDK with the app's secret at the carrier service (after privacy consent); the SDK
     * here takes no secret.
     */
    public void init(String appSecret) {
    }

    /**
     * Whether the carrier network allows one-key login on this device: never, with no carrier.
     */
    public boolean isAvailable() {
        return false;
    }
}
