/*
 * Supplies the host Application through a settable listener; getApplication throws when no
 * listener is set.
 */
package com.ixdalio.crashmodule

import android.app.Application

class CrashModule {
    interface AppListener {
        fun getApp(): Application
    }

    companion object {
        @JvmStatic
        var listener: AppListener? = null
        @JvmStatic
        fun getApplication():Application = listener?.getApp()!!
    }
}
