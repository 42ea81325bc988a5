/*
 * Fire-and-forget callback for the exercise-pause request. Nothing is returned to a caller, so the
 * log is the only trace of the outcome.
 */
package com.ixdalio.rx.network.questionbank

import android.util.Log

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

/**
 * Takes no lambdas: both the pause result and any failure go to the debug log only.
 */
internal class OnExercisePauseCallback : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        // Joins code and message with a space. For example, code 500 with message "busy" logs "500
        // busy".
        Log.d("onExercisePause", errorCode.toString() + " " + message)
    }

    /**
     * A response still reaches here even when status marks an error, so it is logged too.
     */
    override fun onResponse(model: BaseResp) {
        // Logs status first, then message.
        Log.d("onExercisePause", model.status.toString() + " " + model.message)
    }
}
