/*
 * Thin wrapper over android.util.Log that drops any call whose tag or message is empty; the
 * one-argument overloads log under a fixed tag.
 */
package com.ixdalio.rx.x5.log

import android.text.TextUtils
import android.util.Log

object TLog {
    private val LOG_TAG = "superFileLog"
    /**
     * Checked first in every method; as a constant true, only the empty-string checks ever
     * suppress output.
     */
    private val DEBUG = true

    fun e(log: String) {
        if (DEBUG && !TextUtils.isEmpty(log)) {
            Log.e(LOG_TAG, "" + log)
        }
    }

    fun i(log: String) {
        if (DEBUG && !TextUtils.isEmpty(log)) {
            Log.i(LOG_TAG, log)
        }
    }

    fun i(tag: String, log: String) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(log)) {
            Log.i(tag, log)
        }
    }

    fun d(tag: String, log: String) {
        if (DEBUG && (!TextUtils.isEmpty(tag)) && (!TextUtils.isEmpty(log))) {
            Log.d(tag, log)
        }

    }

    fun d(log: String) {
        if (DEBUG && !TextUtils.isEmpty(log)) {
            Log.d(LOG_TAG, log)
        }

    }

    fun e(tag: String, log: String) {
        if (DEBUG && (!TextUtils.isEmpty(tag)) && (!TextUtils.isEmpty(log))) {
            Log.e(tag, log)
        }
    }

}
