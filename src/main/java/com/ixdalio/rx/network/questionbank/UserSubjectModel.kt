/*
 * Holds a subject's id, name, categoryId and brotherList of SubjectListModel items, each
 * defaulting to empty when its key is missing from JSON.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSubjectModel(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "name")
    val name: String = "",
    @Json(name = "categoryId")
    val categoryId: String = "",
    @Json(name = "brotherList")
    val brotherList: List<SubjectListModel> = ArrayList()
)
