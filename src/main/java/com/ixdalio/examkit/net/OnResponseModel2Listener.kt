/*
 * Success callback carrying two values, used for an exam's status action and record id.
 */
package com.ixdalio.examkit.net

interface OnResponseModel2Listener<T1, T2> : OnResponseListener {
    fun onSuccess(model1: T1, model2: T2)
}
