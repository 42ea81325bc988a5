/*
 * Turns a BaseResp into success only when its status is 0; errors go to failure unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class CheckExaminationCallback(val failure: (Int, String) -> Unit, val success: () -> Unit):RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: BaseResp) {
        if (model.status == 0) {
            success()
        } else {
            failure(model.status, model.message)
        }
    }
}
