/*
 * Adapts RxCallback to lambdas for the subject list offered as feedback types. Failures forward
 * their code and message, and success gets only the list.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

/**
 * Passes the subject list used for feedback types on as returned.
 */
class GetFeedBackTypeCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (List<SubjectListModel>) -> Unit
) : RxCallback<SubjectListResp>() {
    
    override fun onFailure(errorCode: Int, errorMessage: String) {
        failure(errorCode, errorMessage)
    }

    override fun onResponse(model: SubjectListResp) {
        // Unlike the subject-list callback, this one does not write ApiSubjectCache.
        success(model.subjectList)
    }

}
