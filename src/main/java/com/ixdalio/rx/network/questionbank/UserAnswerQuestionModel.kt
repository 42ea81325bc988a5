/*
 * Describes one answered question by index, id, answer text, whether the analysis was read,
 * status, type and chapter, each with a default; the status property is read from and written to
 * the JSON key "answerStatus".
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAnswerQuestionModel(
    @Json(name = "questionIndex") val questionIndex: Int = 0,
    @Json(name = "questionId") val questionId: String = "",
    @Json(name = "answer") val answer: String = "",
    @Json(name = "readAnalyze") val readAnalyze: Boolean = true,
    @Json(name = "answerStatus") val status: AnswerStatue = AnswerStatue.None,
    @Json(name = "questionType") val questionType: QuestionType = QuestionType.None,
    @Json(name = "chapterId") val chapterId: String = ""
)
