/*
 * Holds a user's avatarUrl and nickName; both default to an empty string, and only avatarUrl may
 * also be null.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
/**
 * @param avatarUrl 用户头像
 */
data class UserModel(
    @Json(name = "avatarUrl")
    val avatarUrl: String? = "",
    @Json(name = "nickName")
    val nickName: String = ""
)
