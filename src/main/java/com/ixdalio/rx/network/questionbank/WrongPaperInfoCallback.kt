/*
 * Passes failures straight to a lambda, and passes a response to success only when it has a paper
 * with at least one question.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class WrongPaperInfoCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (PaperInfoModel) -> Unit
) : RxCallback<PaperInfoResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    override fun onResponse(model: PaperInfoResp) {
        val paper = model.paperInfo
        if (paper?.questionList?.isNotEmpty() == true) {
            success.invoke(paper)
        } else {
            // A missing paper, a null question list or an empty one all report code 9997, meaning
            // this type has no questions.
            failure.invoke(9997, "当前类型没有试题")
        }
    }
}
