/*
 * Forwards errors to failure and, on any response, hands the response's message text to success
 * without checking its status.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class ClearSearchHistoryCallback(val failure: (Int, String) -> Unit, val success: (String) -> Unit) :
        RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: BaseResp) {
        success(model.message)
    }
}
