/*
 * Adapts an RxCallback for paper-list responses to two lambdas: failures pass through unchanged,
 * while success unwraps two levels and hands over only the rows of the response's paperList.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetPaperListCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (paperList: List<PaperListModel>) -> Unit
) : RxCallback<PaperListResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    override fun onResponse(model: PaperListResp) {
        success(model.paperList.rows)
    }
}
