package com.evdarex.datacenter.utils;

import android.util.Log;

import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Sets the permission bits of a file; the mode is written as chmod takes it, e.g. 644.
     */
    public static boolean chmod(int mode, String path) {
        try {
            return Runtime.getRuntime().exec(new String[]{"chmod", String.valueOf(mode), path}).waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "chmod exception", e);
            return false;
        }
    }
}
