/*
 * Adapts RxCallback to lambdas for the question-bank search. Failures forward their code and
 * message, and success gets the search payload alone.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

/**
 * Passes only searchData to success; the rest of SearchListResp is dropped.
 */
class SearchListCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (SearchListModel) -> Unit
) : RxCallback<SearchListResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: SearchListResp) {
        // searchData is passed as it is, with no empty check.
        success(model.searchData)
    }
}
