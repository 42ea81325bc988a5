/*
 * Adapts an RxCallback for search responses to two lambdas: failures forward the error code and
 * message, and success passes just the response's resultList.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetSearchResultCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (resultList: List<SearchResultModel>) -> Unit
) : RxCallback<SearchResultResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: SearchResultResp) {
        success(model.resultList)
    }
}
