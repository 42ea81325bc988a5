/*
 * Adapts RxCallback to lambdas for the subject category request. Failures forward their code and
 * message, and success gets only the category list.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

/**
 * Passes only subjectCategory to success; the rest of the response is dropped.
 */
class SubjectCategoriesCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (List<CategoryListModel>) -> Unit
) : RxCallback<SubjectCategoryResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: SubjectCategoryResp) {
        // The list reaches success as it is, even when empty. No cache is written.
        success(model.subjectCategory)
    }
}
