/*
 * Adapts RxCallback to lambdas for the subject list. On a response it first stores a non-empty
 * list in ApiSubjectCache and then hands the list to success, so the cache and the caller see the
 * same data. Failures skip the cache entirely.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class SubjectListCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (List<SubjectListModel>) -> Unit
) : RxCallback<SubjectListResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: SubjectListResp) {
        // An empty list skips the cache write, so earlier cached subjects are kept, yet success
        // still gets the empty list.
        if (model.subjectList.isNotEmpty()) {
            // The cache is written before success runs, so code inside success already sees the
            // new list in ApiSubjectCache.
            ApiSubjectCache.subjectList(model.subjectList)
        }
        success(model.subjectList)
    }
}
