/*
 * Success handler whose invoke ignores the paper report it is given.
 */
package com.ixdalio.rx.network.questionbank

internal object GetPaperReportSuccessNoOp : (PaperReportModel) -> Unit {
    override fun invoke(p1: PaperReportModel) {

    }
}
