/*
 * Adapts an RxCallback for paper-report responses to two lambdas: failures forward the code and
 * message unchanged, and success passes only the response's paperReport model.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetPaperReportCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (report: PaperReportModel) -> Unit
) : RxCallback<PaperReportResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: PaperReportResp) {
        success(model.paperReport)
    }
}
