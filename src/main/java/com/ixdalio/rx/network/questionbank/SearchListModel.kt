/*
 * Holds two string lists, history and hot, read from JSON keys of the same names; each defaults to
 * an empty list.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchListModel(
    // 历史列表
    @Json(name = "historyList")
    val historyList: List<String> = arrayListOf(),
    // 热门列表
    @Json(name = "hotList")
    val hotList: List<String> = arrayListOf(),
)
