/*
 * Applies the same non-empty question-list check as the chapter paper callback, but the empty case
 * reports code 9998 with the same message.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class CollectPaperInfoCallback(val failure: (Int, String) -> Unit, val success: (PaperInfoModel) -> Unit) :
    RxCallback<PaperInfoResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: PaperInfoResp) {
        val paperInfo = model.paperInfo
        // A null paperInfo or null questionList also falls through to the 9998 failure.
        if (paperInfo?.questionList?.isNotEmpty() == true) {
            success(paperInfo)
        } else {
            failure(9998, "当前章节没有试题")
        }
    }
}
