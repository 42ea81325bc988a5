/*
 * Reads the screen width and converts dp to pixels from the context's display metrics.
 */
package com.ixdalio.rx.utils;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds the result: at density 2.0, 10.3 dp gives 21.1, so the
        // result is 21 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
