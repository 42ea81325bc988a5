/*
 * Both fields default to null, so a payload missing either key leaves that field null for readers
 * to check.
 */
package com.ixdalio.rx.network.message

import com.google.gson.annotations.SerializedName

/**
 * 推送消息的附加字段（customContentString），由 Gson 解析：type 为消息来源类型（见 SourceType），
 * id 为对应的业务 id 或链接
 */
class NotificationModel {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("id")
    var id: String? = null
}
