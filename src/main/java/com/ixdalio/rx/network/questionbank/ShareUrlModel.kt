/*
 * Holds the url, content and title strings read from JSON; any key the JSON omits stays an empty
 * string.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareUrlModel(
    @Json(name = "url") val url: String = "",
    @Json(name = "content") val content: String = "",
    @Json(name = "title") val title: String = ""
)
