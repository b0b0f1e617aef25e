package com.evdarex.datacenter.utils;

/**
 * App-wide values set once at start-up.
 */
public class ConfigUtil {
    /**
     * The app's package name, set by the Application; sent with the SMS code request.
     */
    public static String PACKAGE_NAME;
}
