/*
 * Describes one message item. Every property has a default, so a JSON object may omit any key, and
 * sourceType falls back to "text" rather than empty.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageModel(
        @Json(name = "business_id")
        var businessId: String = "",
        @Json(name = "content")
        var content: String = "",
        @Json(name = "create_time")
        var createTime: String = "",
        @Json(name = "is_read")
        var isRead: Boolean = false,
        @Json(name = "id")
        var messageId: String = "",
        @Json(name = "source")
        var sourceType: String = "text",
        @Json(name = "title")
        var title: String = ""
)
