/*
 * Bridges an RxCallback over BaseResp to two lambdas: failures pass through with their code and
 * text unchanged, and success receives only the response message.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class DeleteExamHistoryCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (String) -> Unit
) : RxCallback<BaseResp>() {

    override fun onFailure(errorCode: Int, e: String) {
        failure(errorCode, e)
    }

    override fun onResponse(model: BaseResp) {
        success(model.message)
    }

}
