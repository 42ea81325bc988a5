/*
 * Keeps per-URL playback positions in SharedPreferences files named by a prefix, while a separate
 * manager file records each prefix used so clearProgress can later find and wipe every such file.
 * Blank prefixes fall back to the default file, and blank URLs are never read or saved.
 */
package com.ixdalio.mediakit.storage

import android.content.Context
import android.content.SharedPreferences

import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.appApplication

private const val PREFIX_PREFERENCES_MANAGER = "PREFIX_PREFERENCES_MANAGER"
private const val DEFAULT_PREFIX = "DEFAULT_PREFIX"

fun getProgress(prefix: String, url: String): Int {
    return if (url.isBlank()) {
        0
    } else {
        getSP(checkPrefix(prefix))?.getInt(url, 0) ?: 0
    }
}

fun saveProgress(prefix: String, url: String, progress: Int) {
    if (url.isNotBlank()) {
        getSP(checkPrefix(prefix))?.edit()?.putInt(url, progress)?.apply()
    }
}

fun clearProgress() {
    MediaLog.i("清空播放进度——开始")
    appApplication?.getSharedPreferences(PREFIX_PREFERENCES_MANAGER, Context.MODE_PRIVATE)
        ?.let {
            it.all.entries.forEach { entry ->
                val prefixKey = entry.key
                if (prefixKey is String) {
                    getSP(checkPrefix(prefixKey))?.edit()?.clear()?.apply()
                    MediaLog.i("清空进度记录[${prefixKey}]")
                }
            }
            // Cleared only after the loop, because each getSP call inside the loop writes its
            // prefix back into this manager file.
            it.edit().clear().apply()
            MediaLog.i("清空文件名记录")
        }
    MediaLog.i("清空播放进度——结束")
}

private fun checkPrefix(prefix: String?) = if (prefix.isNullOrBlank()) {
    DEFAULT_PREFIX
} else {
    prefix
}

/**
 * Every read or write stamps the prefix into the manager file with the current time, which is what
 * lets clearProgress enumerate it; returns null when appApplication is null.
 */
private fun getSP(prefix: String): SharedPreferences? {
    appApplication?.getSharedPreferences(PREFIX_PREFERENCES_MANAGER, Context.MODE_PRIVATE)
        ?.let {
            it.edit()?.putLong(prefix, System.currentTimeMillis())?.apply()
        }
    return appApplication?.getSharedPreferences(prefix, Context.MODE_PRIVATE)
}
