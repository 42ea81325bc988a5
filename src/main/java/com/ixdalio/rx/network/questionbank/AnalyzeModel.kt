/*
 * Holds one answer analysis parsed from JSON and turns it into display values: contentHtml is
 * never null, and contentText falls back to a fixed placeholder when the text is null or blank.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyzeModel(
    @Json(name = "htmlContent")
    val _htmlContent: String? = "",
    @Json(name = "content")
    val _content: String? = "",
    @Json(name = "images")
    val imageList: List<String>? = arrayListOf()

) {
    val contentHtml: String
        get() {
            return _htmlContent ?: ""
        }

    val contentText: String?
        get() {
            return if (_content.isNullOrBlank()) "暂无解析" else _content
        }
}
