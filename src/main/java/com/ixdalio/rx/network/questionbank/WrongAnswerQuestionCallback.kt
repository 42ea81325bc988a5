/*
 * Adapts RxCallback to lambdas for the wrong-answer question request. Failures forward their code
 * and message, and any response counts as success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

/**
 * Success carries no data; the response body is not inspected.
 */
class WrongAnswerQuestionCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: () -> Unit
) : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: BaseResp) {
        // Called for any delivered response, whatever its status or message.
        success()
    }
}
