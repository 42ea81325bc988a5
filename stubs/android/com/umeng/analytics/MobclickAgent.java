// Stand-in for the Umeng analytics SDK (not served by any registry): records nothing outside the
// app; page and session events only go to logcat at verbose level.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
        Log.v(TAG, "pageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.v(TAG, "pageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.v(TAG, "resume " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.v(TAG, "pause " + (context == null ? null : context.getClass().getSimpleName()));
    }
}
