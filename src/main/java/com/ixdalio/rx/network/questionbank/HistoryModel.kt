package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 考试历史记录模型
 */
@JsonClass(generateAdapter = true)
data class HistoryModel(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "examinationId")
    val examinationId: String = "",
    @Json(name = "examinationName")
    val name: String = "",
    @Json(name = "totalQuestionNumbers")
    val count: Int = 0,
    @Json(name = "examBeginTime")
    val time: String = "",
    @Json(name = "status")
    val status: PaperStatus = PaperStatus.None,
    @Json(name = "type")
    val type:PaperType=PaperType.All
)
