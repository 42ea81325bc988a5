/*
 * Adapts RxCallback to lambdas for saving the user's chosen subject. Failures forward their code
 * and message, and success gets only the server's message text.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

/**
 * Passes the server message to success; the rest of the response is never read here.
 */
class SaveUserSubjectCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (String) -> Unit
) : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: BaseResp) {
        // Passes message on without checking status.
        success(model.message)
    }
}
