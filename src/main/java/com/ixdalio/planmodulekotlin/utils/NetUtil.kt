/*
 * Answers two connectivity questions through the system ConnectivityManager, as static helpers
 * that Java can also call. One checks whether the active network is Wi-Fi. The other checks
 * whether any network the manager knows of reports a connected state.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetUtil {
    companion object {
        /**
         * 判断网络是否链接wifi
         */
        @JvmStatic
        fun isWifi(
            mContext: Context
        ): Boolean {
            val connectivityManager = mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            // With no active network the ?. gives null, which never equals TYPE_WIFI, so the
            // result is false.
            return activeNetInfo?.type==ConnectivityManager.TYPE_WIFI
        }


        /**
         * 检查网络是否可用
         *
         * @param context 上下文
         */
        @JvmStatic
        fun isNetworkAvalibleService(
            context: Context
        ): Boolean {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // 获取所有网络连接信息
            val info = connectivityManager.allNetworkInfo
            if (info != null) {
                // The loop returns true on the first connected entry, so it only tests whether the
                // filtered list is non-empty; an empty or null list falls through to false.
                for (networkInfo in info.filter { networkInfo ->
                    networkInfo.state == NetworkInfo.State.CONNECTED
                }) {
                    return true
                }
            }
            return false
        }
    }
}
