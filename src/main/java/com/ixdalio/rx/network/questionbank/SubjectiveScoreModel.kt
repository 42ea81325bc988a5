/*
 * Holds one question's id and score, each with a default for when its key is absent.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectiveScoreModel(
    @Json(name = "questionId") val questionId: String = "",
    @Json(name = "score") val score: Double = 0.0
)
