/*
 * Holds one message category decoded from JSON by Moshi's generated adapter, which maps the
 * snake_case keys onto these properties. A key missing from the JSON falls back to the Kotlin
 * default.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * iconResId is filled from "image_url" and holds that string value.
 */
@JsonClass(generateAdapter = true)
data class MessageCategoryModel(
        /**
         * 显示标题
         */
        @Json(name = "title")
        val showTitle: String = "",
        /**
         * 图片
         */
        @Json(name = "image_url")
        val iconResId: String = "",
        /**
         * 内容
         */
        @Json(name = "content")
        val content: String = "",
        /**
         * 创建时间
         */
        @Json(name = "create_time")
        val createTime: String = "",
        /**
         * 新消息数量
         */
        @Json(name = "new_count")
        val newCount: Int = 0,
        /**
         * 消息类型
         */
        @Json(name = "name")
        val type: String = "notification_msg"
)
