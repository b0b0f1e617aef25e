package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * Stand-in for the one-key login SDK (sign-in through the mobile carrier). One-key login is not
 * available here: a token request fails, so the user goes on to log in by phone number. No login
 * page is ever shown.
 */
public class PhoneNumberAuthHelper {
    /** The code of a failed token request: one-key login is unavailable. */
    private static final String CODE_UNAVAILABLE = "600024";

    private static PhoneNumberAuthHelper sInstance;

    private TokenResultListener authListener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.authListener = listener;
        return sInstance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.authListener = listener;
    }

    /** No login page is shown, so there are no clicks to report. */
    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    /** The failure arrives later on the main thread, to the listener set at that time. */
    public void getLoginToken(Context context, int timeout) {
        String ret = new TokenRet(CODE_UNAVAILABLE, "one-key login unavailable", null).toJsonString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (authListener != null) {
                authListener.onTokenFailed(ret);
            }
        });
    }

    /** No login page is shown. */
    public void quitLoginPage() {
    }
}
