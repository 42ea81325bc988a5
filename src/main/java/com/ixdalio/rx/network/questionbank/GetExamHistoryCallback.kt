/*
 * Adapts RxCallback to lambdas for the exam history request. Failures forward their code and
 * message, and a response hands its history list to success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

/**
 * Passes the exam history list on as returned, with no empty-list check.
 */
class GetExamHistoryCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (List<HistoryModel>) -> Unit
) : RxCallback<HistoryResp>() {
    
    override fun onFailure(errorCode: Int, errorMessage: String) {
        failure(errorCode, errorMessage)
    }

    override fun onResponse(model: HistoryResp) {
        // An empty historyList reaches success as it is, so the caller must handle the empty
        // state.
        success(model.historyList)
    }

}
