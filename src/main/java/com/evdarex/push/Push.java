package com.evdarex.push;

/**
 * Offline push through the vendor push channels. No push service can be reached here: the device
 * is never registered, and the app shows its own local notifications instead.
 */
public class Push {
    private static Push sInstance;

    private Push() {
    }

    public static Push getInstance() {
        if (sInstance == null) {
            sInstance = new Push();
        }
        return sInstance;
    }

    /**
     * Registers the device with the push channel; there is none to register at.
     */
    public void init() {
    }

    /**
     * Whether messages reach the device through the push channel (then a local notification would
     * show them twice). Never, as no channel is registered.
     */
    public boolean isPushAccessed() {
        return false;
    }
}
