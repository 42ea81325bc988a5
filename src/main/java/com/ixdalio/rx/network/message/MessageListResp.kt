/*
 * Holds the list of messages from a response, alongside whatever fields BaseResp carries.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageListResp(
    @Json(name = "list")
    val list: List<MessageModel> = ArrayList()
) : BaseResp()
