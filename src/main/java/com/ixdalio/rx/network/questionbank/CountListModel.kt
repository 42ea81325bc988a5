/*
 * Pairs a question count with its QuestionType, defaulting to 0 and Single when a key is absent.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountListModel(
	@Json(name = "count") val count: Int = 0,
	@Json(name = "type") val type: QuestionType = QuestionType.Single
)
