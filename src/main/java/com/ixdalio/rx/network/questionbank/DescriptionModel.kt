/*
 * Serializable name and description pair, with both strings defaulting to empty when a key is
 * absent.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class DescriptionModel(
	@Json(name = "name") val name: String = "",
	@Json(name = "desc") val desc: String = ""
) : Serializable
