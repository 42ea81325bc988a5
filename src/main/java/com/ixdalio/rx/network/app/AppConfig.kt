package com.ixdalio.rx.network.app

/**
 * AppConfig
 *
 * @constructor Create empty App config
 */
class AppConfig {
    /**
     * Defaults to empty strings so a missing field never leaves null.
     */
    val name: String = ""
    val value: String = ""
}
