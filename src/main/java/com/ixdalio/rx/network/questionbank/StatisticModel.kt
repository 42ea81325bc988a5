/*
 * Holds answer statistics parsed by Moshi; counts default to 0 and text fields to empty, and only
 * fallibility also accepts an explicit null.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatisticModel(
    @Json(name = "answerCount") val answerCount: Int = 0,
    @Json(name = "rightCount") val rightCount: Int = 0,
    @Json(name = "wrongCount") val wrongCount: Int = 0,
    @Json(name = "count") val count: Int = 0,
    @Json(name = "rightRate") val rightRate: String = "",
    @Json(name = "fallibility") val fallibility: String? = ""
)
