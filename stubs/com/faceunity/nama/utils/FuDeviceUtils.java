package com.faceunity.nama.utils;

/**
 * Stand-in for the face renderer module's device judge. There is no GPU here to judge: it reports
 * the middle level (1; 2 is high, 0 low).
 */
public class FuDeviceUtils {

    public static int judgeDeviceLevel(boolean useCache) {
        return 1;
    }
}
