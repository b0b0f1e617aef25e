package com.hianzuo.roottools;

import java.io.File;

/**
 * Stand-in for the root-check library: root is available when an su binary is on the PATH of this
 * machine.
 */
public class RootTools {

    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, "su").isFile()) {
                return true;
            }
        }
        return false;
    }
}
