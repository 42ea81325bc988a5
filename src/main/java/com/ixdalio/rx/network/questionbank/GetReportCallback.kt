/*
 * Bridges an RxCallback for report responses to two lambdas, forwarding failures unchanged and
 * passing only the response's report field on success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetReportCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (report: ReportModel) -> Unit
) : RxCallback<ReportResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: ReportResp) {
        success(model.report)
    }
}
