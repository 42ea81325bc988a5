/*
 * Failure handler whose invoke discards the error code and message unread.
 */
package com.ixdalio.rx.network.questionbank

internal object GetPaperReportFailureNoOp : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {

    }
}
