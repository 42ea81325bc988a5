/*
 * Bridges RxCallback over BaseResp to lambdas: errors reach failure with code and message, and
 * every response calls success whatever its status.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class CollectQuestionRemoveCallback(val failure: (Int, String) -> Unit, val success: () -> Unit) :
    RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: BaseResp) {
        success()
    }

}
