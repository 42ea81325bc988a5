/*
 * Adapts RxCallback to two lambdas for answering an exam question. Failures pass their code and
 * message straight through, and any response triggers the no-argument success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

/**
 * Signals that an answer was accepted; the response body is not passed on.
 */
class ExamAnswerQuestionCallback(
    private val failure: (Int, String) -> Unit,
    private val success: () -> Unit
) : RxCallback<BaseResp>() {

    /**
     * Forwards the code and message as received. No mapping or retry happens here.
     */
    override fun onFailure(errorCode: Int, e: String) {
        failure(errorCode, e)
    }

    override fun onResponse(model: BaseResp) {
        // The response content is ignored, so any successful response counts as success.
        success()
    }

}
