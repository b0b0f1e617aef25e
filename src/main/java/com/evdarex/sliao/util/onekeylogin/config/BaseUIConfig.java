package com.evdarex.sliao.util.onekeylogin.config;

import android.app.Activity;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * The look of the one-key login page. The SDK here never shows that page, so there is nothing to
 * set on it.
 */
public class BaseUIConfig {
    private BaseUIConfig() {
    }

    /**
     * type: the page style (1: full screen).
     */
    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new BaseUIConfig();
    }

    /**
     * isDialog: the page as a dialog; checked: the agreement box starts ticked.
     */
    public void configAuthPage(boolean isDialog, boolean checked) {
    }
}
