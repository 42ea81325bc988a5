// Stand-in for the Baidu push SDK (not served by any registry): binds to no server and never
// receives a push; the calls only go to logcat.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public final class PushManager {
    private static final String TAG = "PushManager";

    private PushManager() {
    }

    /**
     * apiKey and loginType are ignored here; Baidu's startWork uses them to bind to its push
     * service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d(TAG, "startWork (stand-in: no push server)");
    }

    public static void stopWork(Context context) {
        Log.d(TAG, "stopWork");
    }

    public static void resumeWork(Context context) {
        Log.d(TAG, "resumeWork");
    }
}
