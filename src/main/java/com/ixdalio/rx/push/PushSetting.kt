/*
 * Reads and writes push state in the app's default SharedPreferences, which it shares with any
 * other code using that file. Instances hold no state and fetch the preferences on every call, so
 * callers build a throwaway PushSetting() each time. Writes use apply(), which updates memory at
 * once and saves to disk in the background. A read right after a write therefore already sees the
 * new value.
 */
package com.ixdalio.rx.push

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PushSetting {

    private val keyPushAvailable = "keyPushAvailable"
    private val keyBindFlag = "bind_flag"
    private val keyChannelId = "push_channel_id"
    private val keyUserId = "push_user_id"

    /**
     * Push is treated as enabled until updatePushStatus has stored false.
     */
    fun isAvailable(context: Context) = getSP(context).getBoolean(keyPushAvailable, true)

    fun updatePushStatus(context: Context, available: Boolean) {
        getSP(context).edit().putBoolean(keyPushAvailable, available).apply()
    }

    fun updateBindFlag(context: Context, flag: String) {
        getSP(context).edit().putString(keyBindFlag, flag).apply()
    }

    /**
     * The elvis operator turns a null read into "", so callers always compare against a non-null
     * string and an unset id never equals a real channel id.
     */
    fun getChannelId(context: Context) = getSP(context).getString(keyChannelId, "") ?: ""

    fun updateChannelId(context: Context, pushChannelId: String) {
        getSP(context).edit().putString(keyChannelId, pushChannelId).apply()
    }

    fun getUserId(context: Context) = getSP(context).getString(keyUserId, "") ?: ""

    fun updateUserId(context: Context, pushUserId: String) {
        getSP(context).edit().putString(keyUserId, pushUserId).apply()
    }

    private fun getSP(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

}
