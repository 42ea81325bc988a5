/*
 * Adapts RxCallback to lambdas for the favourites request. Failures forward their code and
 * message, and a response passes on only its favorList.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

/**
 * Passes the favourite list model on as returned, with no empty check.
 */
class GetFavorListCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (FavorListModel) -> Unit
) : RxCallback<FavorListResp>() {

    override fun onFailure(errorCode: Int, e: String) {
        failure(errorCode, e)
    }

    override fun onResponse(model: FavorListResp) {
        // Whatever favorList holds, including an empty model, goes straight to success.
        success(model.favorList)
    }

}
