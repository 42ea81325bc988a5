/*
 * Success handler whose invoke ignores the report model it is given.
 */
package com.ixdalio.rx.network.questionbank

internal object GetReportSuccessNoOp : (ReportModel) -> Unit {
    override fun invoke(p1: ReportModel) {

    }
}
