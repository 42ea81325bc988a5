/*
 * Adapts RxCallback to lambdas for the user's current subject. A response refreshes
 * ApiSubjectCache from brotherList when that list has entries and then passes the whole
 * UserSubjectModel to success. Failures leave the cache untouched.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class UserSubjectCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (UserSubjectModel) -> Unit
) : RxCallback<UserSubjectResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: UserSubjectResp) {
        // Only a non-empty brotherList updates ApiSubjectCache, so an empty one leaves earlier
        // cached subjects in place; success always runs afterwards.
        if (model.userSubjectModel.brotherList.isNotEmpty()) {
            // Done before success, so the caller can read the refreshed cache straight away.
            ApiSubjectCache.subjectList(model.userSubjectModel.brotherList)
        }
        success(model.userSubjectModel)
    }
}
