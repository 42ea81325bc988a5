/*
 * Turns an AnalyzeResp into a call to success with its question list, or into a call to failure
 * when the request fails or the list is null or empty.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class ExamAnalysisCallback(
    private val failure: (Int, String) -> Unit,
    private val type: ExamAnalysisType,
    private val success: (List<QuestionModel>) -> Unit
) : RxCallback<AnalyzeResp>() {
    
    override fun onFailure(errorCode: Int, errorMessage: String) {
        failure(errorCode, errorMessage)
    }

    override fun onResponse(model: AnalyzeResp) {
        val dataList = model.questionList
        if (dataList.isNullOrEmpty()) {
            // All sends code 9995 and Wrong sends 9994; any other type calls neither lambda.
            when (type) {
                ExamAnalysisType.All -> failure(9995, "当前考试没有试题")
                ExamAnalysisType.Wrong -> failure(9994, "当前考试没有错题")
                else -> {}
            }
        } else {
            success(dataList)
        }
    }

}
