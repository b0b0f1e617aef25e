/*
 * Guesses whether the app runs on an emulator from the device's supported ABI list: a list naming
 * both an x86 and an ARM ABI counts as emulated. USB debugging is always reported off.
 */
package com.evdarex.common.utils;

import android.content.ContentResolver;
import android.os.Build;

public class EmulatorUtils {
    /**
     * Always reports USB debugging as disabled.
     */
    public static boolean isUsbDebuggingEnabled(ContentResolver contentResolver) {
        return false;
    }

    public static boolean isEmulator() {
        String abiList = getAbiList();
        if (abiList == null || abiList.length() <= 0) {
            return false;
        }

        boolean hasX86 = abiList.contains("x86_64") || abiList.contains("x86");
        boolean hasArm = abiList.contains("armeabi") || abiList.contains("armeabi-v7a") || abiList.contains("arm64-v8a");

        // For example, "x86_64,arm64-v8a," sets both flags and returns true, while
        // "arm64-v8a,armeabi-v7a," returns false.
        return hasX86 && hasArm;
    }

    public static String getAbiList() {
        String abilist = "";
        String[] abis;
        abis = Build.SUPPORTED_ABIS;
        // Each ABI gets a trailing comma, and an empty ABI array gives an empty string, which
        // isEmulator treats as not emulated.
        for (int i = 0; i < abis.length; i++) {
            abilist += abis[i] + ",";
        }
        return abilist;
    }
}
