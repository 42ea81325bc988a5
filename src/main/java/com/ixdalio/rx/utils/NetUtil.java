/*
 * Reports network state through the ConnectivityManager system service: whether the active network
 * is Wi-Fi, whether any network is connected, and whether the mobile network is connected. Each
 * method returns false when the service is unavailable instead of throwing.
 */
package com.ixdalio.rx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Description:网络工具类
 */
public class NetUtil {

    /**
     * 判断是否wifi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // With no active network this is false, so being offline and being on mobile data both
        // read as not Wi-Fi.
        return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }


    /**
     * 判断是否有网络连接
     *
     * @param context 上下文
     * @return true ：网络已连接   false：网络未连接
     */
    public static boolean isNetworkAvalibleService(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean net = false;
        if (connMgr != null) {
            NetworkInfo[] tempNetworkInfoArray = connMgr.getAllNetworkInfo();
            if (null != tempNetworkInfoArray) {
                // Any single CONNECTED entry sets the result to true, and later entries never
                // reset it, so the order of the array does not matter.
                for (NetworkInfo anInfo : tempNetworkInfoArray) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        net = true;
                    }
                }
            }
        }
        return net;
    }

    public static boolean IsMobileNetConnect(Context context) {
        boolean isMobileNetConnect = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobile;
            if (connectivity != null) {
                // A null NetworkInfo for the mobile type throws inside the try, and the catch
                // leaves the result false.
                mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (NetworkInfo.State.CONNECTED == mobile) {
                    isMobileNetConnect = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isMobileNetConnect;
    }

}
