/*
 * Fire-and-forget callback for the exercise-resume request. Its internal constructor limits
 * creation to this module, and its output appears only in the debug log.
 */
package com.ixdalio.rx.network.questionbank

import android.util.Log
import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

/**
 * Only logs the outcome under the "onExerciseResume" tag; neither a failure nor a response is
 * passed on to a caller.
 */
class OnExerciseResumeCallback internal constructor() : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        // Uses the same code-then-message layout as the pause callback, so the two logs line up.
        Log.d("onExerciseResume", "$errorCode $message")
    }

    override fun onResponse(model: BaseResp) {
        Log.d("onExerciseResume", "${model.status} ${model.message}")
    }
}
