/*
 * Starts the scan screen for a result and the scan preferences screen from a given activity. It
 * also keeps process-wide static state: the switch that ScanLog reads to decide whether to log,
 * and an optional ScanResult callback.
 */
package com.ixdalio.scankit

import android.app.Activity
import android.content.Intent
import com.google.zxing.client.android.CaptureActivity
import com.google.zxing.client.android.PreferencesActivity

class ScanKit {

    companion object {

        const val REQUEST_SCAN = 1911
        const val SCAN_RESULT = "SCAN_RESULT"
        const val INTENT_ACTION = "com.ixdalio.intent.action.SCAN"

        @JvmStatic
        var showScanLog = false

        @JvmStatic
        var scanResult : ScanResult? = null

        @JvmStatic
        fun openScanActivity(activity: Activity) {
            val intent = Intent(activity, CaptureActivity::class.java)
            // The outcome comes back to the caller's onActivityResult under request code
            // REQUEST_SCAN.
            activity.startActivityForResult(intent, REQUEST_SCAN)
        }

        @JvmStatic
        fun openScanPreferencesActivity(activity: Activity) {
            val i = Intent("android.intent.action.VIEW")
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
            i.setClassName(activity, PreferencesActivity::class.java.name)
            activity.startActivity(i)
        }
    }
}
