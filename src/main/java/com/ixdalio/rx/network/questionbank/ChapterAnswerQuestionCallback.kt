/*
 * Adapts RxCallback over BaseResp to two lambdas: errors pass their code and message to failure,
 * and any response calls success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class ChapterAnswerQuestionCallback(val failure: (Int, String) -> Unit, val success: () -> Unit) : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    /**
     * The body is ignored, so a response with a nonzero status still counts as success here.
     */
    override fun onResponse(model: BaseResp) {
        success()
    }
}
