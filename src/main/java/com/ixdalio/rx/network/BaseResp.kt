/*
 * Holds the common message and status fields of a response. The defaults of "" and -1 remain when
 * the JSON omits a field.
 */
package com.ixdalio.rx.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseResp {
    @Json(name = "message")
    var message: String = ""

    @Json(name = "status")
    var status: Int = -1
}
