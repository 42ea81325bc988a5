/*
 * Holds swappable supplier lambdas for the token, API preferences, cache file, network
 * availability and default arguments, evaluated on each call.
 */
package com.ixdalio.rx.network

import android.content.SharedPreferences
import java.io.File
import java.util.HashMap

class NetworkConfig {
    var token : () -> String = { "" }

    var sharedPreferencesForApi: () -> SharedPreferences? = { null }

    var cacheFile: () -> File = { File("") }

    var isNetworkAvailable: () -> Boolean = { false }

    var defaultArgs: () -> HashMap<String, String> = { HashMap() }

}
