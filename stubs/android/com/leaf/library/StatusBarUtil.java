// Stand-in for the com.leaf.library status-bar helper (not served by any registry): colours the
// status bar like the given bar view's plain-colour background, and switches to dark icons.
package com.leaf.library;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void setGradientColor(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // Only a plain ColorDrawable background is copied; a gradient or any other background
        // leaves the status bar as it was.
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            Window window = activity.getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(((ColorDrawable) background).getColor());
        }
    }

    @SuppressWarnings("deprecation")
    public static void setDarkMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
