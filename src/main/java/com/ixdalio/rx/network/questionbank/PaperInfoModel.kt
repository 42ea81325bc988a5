/*
 * Holds one page of exam paper data from JSON, with nullable raw fields that the getters expose as
 * non-null values. LastQuestion and ExamInfo group related fields, and their getters read this
 * model's fields and substitute defaults for nulls.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperInfoModel(
    @Json(name = "recordId") val _recordId: String? = "",
    @Json(name = "totalSize") val _totalSize: Int? = 0,
    @Json(name = "pageOffset") val _pageOffset: Int? = 0,
    @Json(name = "lastQuestionId") val _lastQuestionId: String? = "",
    @Json(name = "lastQuestionNo") val _lastQuestionNumber: String? = "1",
    @Json(name = "duration") val _examDuration: Int? = 0,
    @Json(name = "remainingTime") val _examRemainingTime: Int? = 0,
    @Json(name = "list") val _list: List<QuestionModel>? = arrayListOf()
) {

    inner class LastQuestion {
        val questionId get() = _lastQuestionId ?: ""
        /**
         * Throws NumberFormatException if the value is not integer text.
         */
        val questionNumber get() = (_lastQuestionNumber ?: "1").toInt()
    }
    inner class ExamInfo {
        val recordId get() = _recordId ?: ""
        // duration is given in minutes; converted to seconds
        val examDuration get() = (_examDuration ?: 0) * 60
        /**
         * Unlike examDuration, this value is returned as given, with no unit conversion.
         */
        val examRemainingTime get() = _examRemainingTime ?: 0
    }

    val lastQuestion = LastQuestion()
    val examInfo = ExamInfo()
    val totalSize get() = _totalSize ?: 0
    val pageOffset get() = _pageOffset ?: 0
    /**
     * A null list yields a new empty list on each access.
     */
    val questionList get() = _list ?: arrayListOf()
}
