/*
 * Keeps a persistent flag in the default shared preferences that says whether the category picker
 * must still be shown, and opens UserCategoryActivity.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

object UserCategory {
    private const val KEY_IS_SHOW_IN_LAUNCH = "KEY_IS_SHOW_IN_LAUNCH"

    fun isShowUserCategory(context: Context): Boolean {
        // Defaults to true, so the picker counts as pending until hideInLaunch writes false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_SHOW_IN_LAUNCH, true)
    }

    fun hideInLaunch(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_SHOW_IN_LAUNCH, false).apply()
    }

    fun openShowUserCategory(context: Context) {
        context.startActivity(Intent(context, UserCategoryActivity::class.java))
    }
}
