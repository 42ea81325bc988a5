/*
 * Unwraps a PaperInfoResp and gives success a PaperInfoModel only when it carries questions;
 * errors from RxCallback go straight to failure.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class ChapterPaperInfoCallback(val failure: (Int, String) -> Unit, val success: (PaperInfoModel) -> Unit) :
    RxCallback<PaperInfoResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: PaperInfoResp) {
        val paperInfo = model.paperInfo
        // A null paperInfo or null questionList makes this false, so those cases also report code
        // 9999.
        if (paperInfo?.questionList?.isNotEmpty() == true) {
            success(paperInfo)
        } else {
            failure(9999, "当前章节没有试题")
        }
    }
}
