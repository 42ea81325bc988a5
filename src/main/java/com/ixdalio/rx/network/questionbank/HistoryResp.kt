/*
 * Response wrapper whose JSON "data" array becomes historyList, an empty list by default.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryResp(
  @Json(name = "data") val historyList: List<HistoryModel> = ArrayList()
) : BaseResp()
