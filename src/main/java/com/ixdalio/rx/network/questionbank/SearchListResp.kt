/*
 * Response that carries a SearchListModel under the JSON key data, defaulting to an empty model,
 * on top of BaseResp.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchListResp(
    // 搜索数据
    @Json(name = "data")
    val searchData: SearchListModel = SearchListModel(),
) : BaseResp()
