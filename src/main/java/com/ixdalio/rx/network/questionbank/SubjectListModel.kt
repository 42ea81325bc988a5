/*
 * A subject entry holding a string id and name, each defaulting to an empty string, and marked
 * Serializable.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SubjectListModel(
        @Json(name = "id")
        val id: String = "",
        @Json(name = "name")
        val name: String = "") : Serializable
