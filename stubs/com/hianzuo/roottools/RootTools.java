package com.hianzuo.roottools;

import android.os.Build;

/**
 * Stand-in for the root-check library: root counts as available on a build signed with test
 * keys (a custom, rooted system).
 */
public class RootTools {

    public static boolean isRootAvailable() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
