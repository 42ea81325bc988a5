/*
 * Bridges an RxCallback for share-URL responses to two lambdas, forwarding failures unchanged and
 * passing only the response's shareUrl model on success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetShareUrlCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (shareUrl: ShareUrlModel) -> Unit
) : RxCallback<ShareUrlResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: ShareUrlResp) {
        success(model.shareUrl)
    }
}
