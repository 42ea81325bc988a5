/*
 * Response whose "data" array becomes questionList, defaulting to an empty list.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyzeResp(
    @Json(name = "data")
    val questionList: List<QuestionModel>? = arrayListOf()
) : BaseResp()
