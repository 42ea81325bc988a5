/*
 * Holds a report's score, answer count, beat and right rates, time, days, suggestion and ranking,
 * each mapped to a JSON key. Every property has a default, so JSON that lacks a key can still be
 * read.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportModel(
    @Json(name = "score") val score: Double = 0.0,
    @Json(name = "answerCount") val answeredCount: Int = 0,
    @Json(name = "beatRate") val beatRate: String = "0%",
    @Json(name = "rightRate") val rightRate: String = "0%",
    @Json(name = "time") val time: String = "0",
    @Json(name = "days") val days: Int = 0,
    @Json(name = "suggest") val suggest: String = "",
    @Json(name = "ranking") val ranking: Int = 0
)
