/*
 * Adapts an RxCallback for subject-info responses to two lambdas: failures forward the error code
 * and message, and success passes just the response's subjectInfo model.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetSubjectInfoCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (subjectInfo: SubjectInfoModel) -> Unit
) : RxCallback<SubjectInfoResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: SubjectInfoResp) {
        success(model.subjectInfo)
    }
}
