package com.ixdalio.rx.utils;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
