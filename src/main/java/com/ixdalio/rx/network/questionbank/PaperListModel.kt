/*
 * Holds one paper list entry read from JSON, mapping keys such as "examId" and "userExamStatus" to
 * shorter property names.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Every property has a default, so missing keys give empty strings and PaperStatus.None; count and
 * duration stay strings.
 */
@JsonClass(generateAdapter = true)
data class PaperListModel(
    @Json(name = "courseId")
    val courseId: String = "",
    @Json(name = "courseLogoUrl")
    val courseLogoUrl: String = "",
    @Json(name = "courseName")
    val courseName: String = "",
    @Json(name = "examId")
    val id: String = "",
    @Json(name = "examName")
    val name: String = "",
    @Json(name = "lastExamRecordId")
    val lastExamRecordId: String = "",
    @Json(name = "totalQuestionNumbers")
    val count: String = "",
    @Json(name = "examDuration")
    val duration: String = "",
    @Json(name = "userExamStatus")
    val status: PaperStatus = PaperStatus.None
) : Serializable
