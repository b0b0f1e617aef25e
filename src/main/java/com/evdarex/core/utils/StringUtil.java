package com.evdarex.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {
    /**
     * Rounds half up to at most the given number of decimals and drops trailing zeros, e.g. with
     * 2: 6.0 gives "6", 6.5 gives "6.5", 6.456 gives "6.46".
     */
    public static String formatString(double value, int decimals) {
        return BigDecimal.valueOf(value)
                .setScale(decimals, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }
}
