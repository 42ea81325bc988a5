/*
 * Favourites response holding per-type CountListModel counts and a SectionModel list, both
 * defaulting to empty.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavorListModel(
    @Json(name = "countList") val countList: List<CountListModel> = mutableListOf(),
    @Json(name = "list") val list: List<SectionModel> = mutableListOf()
)
