/*
 * Moshi-mapped ad record; every property has a default, so JSON that lacks a key still builds,
 * leaving that property empty or zero.
 */
package com.ixdalio.rx.network.ad

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdModel(
        @Json(name = "id") val id: String = "",
        @Json(name = "title") val title: String = "",
        @Json(name = "type") val type: String = "",
        @Json(name = "image_url") val imageUrl: String = "",
        @Json(name = "location") val location: Int = 0,
        @Json(name = "business_data") val businessData: String = ""
)
