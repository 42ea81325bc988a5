/*
 * Stores the time of the last report in a private preferences file as epoch milliseconds, read
 * back as 0 when nothing has been saved yet.
 */
package com.ixdalio.rx.rongxueanalytics.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * PreferenceUtil
 *
 * 保存上次上报的信息
 */
class PreferenceUtil(context: Context) {

  private var preference: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)

  /**
   * 上次上报的时间
   */
  fun getLastUploadTime() = preference.getLong(KEY_LAST_TIME, 0)

  /**
   * 当前上报时间保存
   */
  fun saveLastUploadTime() {
    // Records the wall-clock time of this call, so callers must call it only once the report has
    // actually been sent.
    preference.edit().putLong(KEY_LAST_TIME, System.currentTimeMillis()).apply()
  }

}
