/*
 * Holds a list of PaperListModel rows and an integer total, each with a default used when its JSON
 * key is missing.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperListModelWrapper(
  @Json(name = "rows") val rows: List<PaperListModel> = ArrayList(),
  @Json(name = "total") val total: Int = 0
)
