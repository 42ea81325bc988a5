/*
 * Gson base for replies; fields stay at status 0 and an empty message when the JSON omits them.
 */
package com.ixdalio.examkit.net

import com.google.gson.annotations.SerializedName

/**
 * Envelope of every exam reply: status 0 means success, any other status comes with a message.
 */
open class BaseModel {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""
}
