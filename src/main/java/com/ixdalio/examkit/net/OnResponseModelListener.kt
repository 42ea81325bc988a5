/*
 * Success callback carrying one result that may be null, such as a paper.
 */
package com.ixdalio.examkit.net

interface OnResponseModelListener<T> : OnResponseListener {
    fun onSuccess(model: T?)
}
