package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in for the screen-adaptation library's AutoSizeCompat: sets the density of the given
 * resources so that the screen width equals the design width in dp, keeping the user's font scale.
 */
public final class AutoSizeCompat {
    /** Width in dp the screens are laid out for (the usual Android phone width). */
    private static final float DESIGN_WIDTH_DP = 360f;

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.widthPixels / DESIGN_WIDTH_DP;
        metrics.density = density;
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        metrics.densityDpi = Math.round(density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
