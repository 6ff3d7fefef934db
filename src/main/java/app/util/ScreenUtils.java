package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the screen the app runs on, in pixels.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The side of the largest square animation that fits across the screen: its width.
     */
    public static int getMaxAnimationSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
