/*
 * Shared callbacks: onFailure for server or HTTP failures, onError for transport failures.
 */
package com.ixdalio.examkit.net

interface OnResponseListener {
    fun onFailure(status: Int, message: String)
    fun onError(message: String?)
}
