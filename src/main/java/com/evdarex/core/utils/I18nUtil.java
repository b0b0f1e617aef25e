package com.evdarex.core.utils;

import java.util.Locale;

public class I18nUtil {
    /**
     * String.format in the user's current locale.
     */
    public static String formatString(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
