package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the one-key login SDK's listener of clicks on its login page.
 */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
