/*
 * Process-wide holder of the ads module's context; reading it before assignment throws.
 */
package com.ixdalio.adsmodule

import android.content.Context

/**
 * Host hook of the ads module: the application context that its preferences are read from, set by
 * the application at start.
 */
object AdsModule {
    lateinit var context: Context
}
