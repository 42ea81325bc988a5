/*
 * Response body holding a list of message categories, empty when "list" is missing, plus
 * BaseResp's fields.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageCategoryResp(
    @Json(name = "list")
    val list: List<MessageCategoryModel> = arrayListOf()
) : BaseResp()
