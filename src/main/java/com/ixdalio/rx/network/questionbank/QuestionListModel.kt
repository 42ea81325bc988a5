/*
 * JSON model of a question list: a type, a count and the questions, each using its default when
 * absent.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestionListModel(
    @Json(name = "type")
    val type: QuestionType = QuestionType.Single,
    @Json(name = "totalNumbers")
    val totalNumbers: Int = 0,
    @Json(name = "questions")
    val questions: List<QuestionModel> = mutableListOf()
)
