/*
 * Maps the device's current connection to one of four fixed strings for the usage log, checking
 * connectivity before type.
 */
package com.ixdalio.rx.rongxueanalytics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network a page was viewed on, as recorded in the usage log.
 */
public class NetUtil {

    /**
     * @return "WIFI", "MOBILE", "OTHER" or "NONE"
     */
    public static String getNetworkStateStr(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any type other than Wi-Fi or mobile, such as Ethernet, returns "OTHER".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }
}
