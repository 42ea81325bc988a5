/*
 * Shows short toasts through one shared instance held in the companion object.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.widget.Toast

class ToastUtils {
    companion object {
        /**
         * One reused toast, so a new message replaces the visible one instead of queueing.
         */
        private var toast: Toast? = null

        @JvmStatic
        fun showToast(context: Context, message: String?) {
            // Cancels the toast still on screen so the new one replaces it.
            toast?.cancel()
            // Uses the application context so the stored toast does not hold on to an activity.
            toast = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT)
            toast?.show()
        }
    }
}
