/*
 * A section node with identity, display text, an emphasis flag, a PaperStatus and nested child
 * sections in list, where every field has a default.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionModel(
    @Json(name = "id") val id: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "numberInfo") val numberInfo: String = "",
    @Json(name = "isEmphasis") val isEmphasis: Boolean = false,
    @Json(name = "status") val status: PaperStatus = PaperStatus.None,
    @Json(name = "list") val list: List<SectionModel> = mutableListOf()
)
