/*
 * Host hooks: load builds a service for a URL; getBaseUrl gives its prefix.
 */
package com.ixdalio.examkit.net

interface NetworkConfig {
    fun <T> load(service: Class<T>, url: String): T
    val loginName: String
    fun getBaseUrl(): String?
}
