/*
 * A section's video URL and time list; absent JSON fields take empty defaults.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionInfoModel(
    @Json(name = "video") val videoUrl: String = "",
    @Json(name = "takeTimeList") val timeList: List<Int> = ArrayList(),
)
