/*
 * Holds a question bank's id and name plus its subjects, read from the JSON key subjectList; every
 * field has a default.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResultModel(
    // 题库ID
    @Json(name = "id")
    val id: String = "",
    // 题库名称
    @Json(name = "name")
    val name: String = "",
    // 科目集合
    @Json(name = "subjectList")
    val list: List<SubjectListModel> = arrayListOf(),
)
