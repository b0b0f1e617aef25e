package com.aliyun.aliyunface.utils;

/**
 * Stand-in for the face-verify SDK's string helper.
 */
public class StringUtil {

    public static boolean isNullorEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
