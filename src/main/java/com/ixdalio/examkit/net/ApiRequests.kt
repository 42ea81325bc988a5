/*
 * Wraps each Api endpoint in a top-level function that enqueues the call asynchronously and
 * reports through a listener. A parsed body with status 0 calls onSuccess with that endpoint's
 * payload. A non-zero status calls onFailure with the body's status and message. No parsed body
 * calls onFailure with the HTTP code and reason. A transport failure calls onError. Every function
 * silently does nothing, with no callback, while networkConfig is null, so
 * Network.setNetworkConfig must run first. JvmName makes Java callers use ApiKt.apiPaperInfo(...)
 * and the other functions by that class name.
 */
@file:JvmName("ApiKt")

package com.ixdalio.examkit.net

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Computed once, when this file's top-level state is first initialised, from the base URL at that
 * moment. The config must be set before the first api* call, and later base URL changes are not
 * picked up.
 */
private val SPECIAL_URL = networkConfig?.getBaseUrl().plus("training/")

fun apiExamStatus(loginName: String, examId: String, resultListener: OnResponseModel2Listener<in String, in String>) {
    networkConfig?.apply {
        load(Api::class.java, SPECIAL_URL)?.status(loginName, examId)?.enqueue(object : Callback<ExamStatusModel> {
            override fun onResponse(call: Call<ExamStatusModel>, response: Response<ExamStatusModel>) {
                // Retrofit leaves body() null for non-2xx responses and unparsable bodies, so
                // those fall through to the HTTP-code failure below.
                response.body()?.apply {
                    // The server signals success with status 0; for example, a body with status 3
                    // and message "x" produces onFailure(3, "x").
                    if (0 == status) {
                        // Passes the action, one of the EXAM_STATUS_ACTION_* values, together with
                        // the record id as the two success values.
                        resultListener.onSuccess(action, recordId)
                    } else {
                        resultListener.onFailure(status, message)
                    }
                } ?: resultListener.onFailure(response.code(), response.message())
            }

            override fun onFailure(call: Call<ExamStatusModel>, t: Throwable) {
                // The throwable's message can be null, which is why onError takes String?.
                resultListener.onError(t.message)
            }
        })
    }
}

fun apiPaperInfo(loginName: String, examId: String, resultListener: OnResponseModelListener<in PaperInfoModel.PaperModel>) {
    networkConfig?.apply {
        load(Api::class.java, SPECIAL_URL)?.paperInfo(loginName, examId)?.enqueue(object : Callback<PaperInfoModel> {
            override fun onResponse(call: Call<PaperInfoModel>, response: Response<PaperInfoModel>) {
                response.body()?.apply {
                    if (0 == status) {
                        // paper may be null when the response omits it; the listener's onSuccess
                        // accepts a nullable model.
                        resultListener.onSuccess(paper)
                    } else {
                        resultListener.onFailure(status, message)
                    }
                } ?: resultListener.onFailure(response.code(), response.message())
            }

            override fun onFailure(call: Call<PaperInfoModel>, t: Throwable) {
                resultListener.onError(t.message)
            }
        })
    }
}

/**
 * mark should be one of the EXAM_QUESTION_MARK_* values and is sent unchanged as the form field
 * "mark".
 */
fun apiAnswerQuestion(loginName: String, paperId: String, questionId: String, answer: String, @ExamQuestionMark mark: Int, resultListener: OnResponseBaseListener) {
    networkConfig?.apply {
        load(Api::class.java, SPECIAL_URL)?.answer(loginName, paperId, questionId, answer, mark)?.enqueue(object : Callback<BaseModel> {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                response.body()?.apply {
                    if (0 == status) {
                        resultListener.onSuccess()
                    } else {
                        resultListener.onFailure(status, message)
                    }
                } ?: resultListener.onFailure(response.code(), response.message())
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                resultListener.onError(t.message)
            }
        })
    }
}

fun apiSubmitPaper(loginName: String, paperId: String, resultListener: OnResponseModelListener<in String>) {
    networkConfig?.apply {
        load(Api::class.java, SPECIAL_URL)?.submit(loginName, paperId)?.enqueue(object : Callback<SubmitModel> {
            override fun onResponse(call: Call<SubmitModel>, response: Response<SubmitModel>) {
                response.body()?.apply {
                    if (0 == status) {
                        // Hands the listener the submit result string, which defaults to "" when
                        // the body does not carry it.
                        resultListener.onSuccess(result)
                    } else {
                        resultListener.onFailure(status, message)
                    }
                } ?: resultListener.onFailure(response.code(), response.message())
            }

            override fun onFailure(call: Call<SubmitModel>, t: Throwable) {
                resultListener.onError(t.message)
            }
        })
    }
}
