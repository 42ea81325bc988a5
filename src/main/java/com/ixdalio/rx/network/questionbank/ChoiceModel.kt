/*
 * Answer choice for Moshi: code, HTML and plain content, plus an image string list that may be
 * null.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChoiceModel(
    @Json(name = "code")
    val code: String = "",

    @Json(name = "htmlContent")
    val htmlContent: String = "",

    @Json(name = "content")
    val content: String = "",

    @Json(name = "images")
    val imageList: List<String>? = mutableListOf()
)
