package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 收藏列表响应
 */
@JsonClass(generateAdapter = true)
data class FavorListResp(
    @Json(name = "data")
    val favorList: FavorListModel = FavorListModel()
) : BaseResp()
