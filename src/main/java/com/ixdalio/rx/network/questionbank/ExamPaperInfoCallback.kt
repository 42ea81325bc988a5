/*
 * Turns the paper-info response into lambda calls. onFailure forwards server errors, and
 * onResponse adds its own emptiness check that can send a response to the same failure lambda, so
 * callers handle one error path for both cases.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

/**
 * Delivers the paper info for an exam, or an error code and message.
 */
class ExamPaperInfoCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (PaperInfoModel) -> Unit
) : RxCallback<PaperInfoResp>() {

    /**
     * Server and network errors arrive here with their own codes, separate from the client code
     * used below.
     */
    override fun onFailure(errorCode: Int, e: String) {
        failure(errorCode, e)
    }

    /**
     * A null paper or an empty or null question list is treated as a failure, so success always
     * receives a paper with at least one question.
     */
    override fun onResponse(model: PaperInfoResp) {
        val paperInfo = model.paperInfo
        if (paperInfo == null || paperInfo.questionList.isNullOrEmpty()) {
            // 9996 is a client-side code for a paper with no questions, distinct from server error
            // codes.
            failure(9996, "当前考试没有试题")
        } else {
            // paperInfo is smart-cast to non-null here after the check above.
            success(paperInfo)
        }
    }

}
