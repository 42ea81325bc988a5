/*
 * Bridges an RxCallback for wrong-list responses to two lambdas, forwarding failures unchanged and
 * passing only the response's wrongList model on success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetWrongListCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (wrongList: WrongListModel) -> Unit
) : RxCallback<WrongListResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: WrongListResp) {
        success(model.wrongList)
    }
}
