/*
 * Success handler whose invoke ignores the share URL model it is given.
 */
package com.ixdalio.rx.network.questionbank

internal object GetShareUrlSuccessNoOp : (ShareUrlModel) -> Unit {
    override fun invoke(p1: ShareUrlModel) {

    }
}
