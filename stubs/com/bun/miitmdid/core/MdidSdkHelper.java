package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for the device-id SDK (a device service): this device does not support the advertising
 * id (OAID), which the listener hears at once.
 */
public class MdidSdkHelper {
    /** The result comes through the listener. */
    private static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return INIT_INFO_RESULT_DELAY;
    }
}
