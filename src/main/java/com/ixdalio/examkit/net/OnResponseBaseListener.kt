/*
 * Success callback for requests whose only result is success itself, such as answering.
 */
package com.ixdalio.examkit.net

interface OnResponseBaseListener : OnResponseListener {
    fun onSuccess()
}
