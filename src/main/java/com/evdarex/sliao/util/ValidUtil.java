package com.evdarex.sliao.util;

import android.text.TextUtils;

/**
 * Format checks of what the user types on the login and bind screens.
 */
public class ValidUtil {
    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1\\d{10}");
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password) && password.matches("[0-9A-Za-z]{6,16}");
    }
}
