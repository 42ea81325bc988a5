/*
 * Reads and writes one private SharedPreferences file that holds the flag allowing downloads over
 * mobile data. The flag reads as false until it has been saved once.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's shared preference file, so the mobile-data download permission set
 * here is the one the app's network receiver checks.
 */
class PreferenceUtils(context: Context) {

    /**
     * The file is opened once per instance; every instance with the same name shares its contents.
     */
    private val mPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val SHARED_PREFERENCE_NAME = "ixdalio_preferences"
        private const val KEY_CAN_3G_DOWNLOAD = "can3ge_download"
    }

    /**
     * 是否允许移动网络下载
     */
    fun getCanUse3gDownload(): Boolean = mPreferences.getBoolean(KEY_CAN_3G_DOWNLOAD, false)

    fun saveCanUse3gDownload(canUse: Boolean) {
        // apply updates memory at once, so a read right after sees the new value, while the disk
        // write happens in the background.
        mPreferences.edit().putBoolean(KEY_CAN_3G_DOWNLOAD, canUse).apply()
    }
}
