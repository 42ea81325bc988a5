package com.ixdalio.mediakit

import android.app.Application

/**
 * Process-wide application handle; stays null until MediaKit.initWith runs, and every use here
 * goes through ?. so calls made before that are silently skipped.
 */
internal var appApplication: Application? = null

class MediaKit {

  companion object {

    /**
     * Call once at startup before any listener or delegate is used; a later call replaces both the
     * application and the log flag.
     */
    fun initWith(application: Application, showMediaLog: Boolean) {
      appApplication = application
      MediaKit.showMediaLog = showMediaLog
    }

    internal var showMediaLog = false

  }
}
