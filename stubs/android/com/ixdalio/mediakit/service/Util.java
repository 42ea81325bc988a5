// Stand-in for the floating-window library the app expects under its own package (source absent):
// whether this app may draw over other apps.
package com.ixdalio.mediakit.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class Util {
    private Util() {
    }

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
