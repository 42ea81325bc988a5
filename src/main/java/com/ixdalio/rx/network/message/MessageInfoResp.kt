/*
 * Response body wrapping one MessageModel under "info", or a fresh MessageModel when missing.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageInfoResp(
    @Json(name = "info")
    val info: MessageModel = MessageModel()
) : BaseResp()
