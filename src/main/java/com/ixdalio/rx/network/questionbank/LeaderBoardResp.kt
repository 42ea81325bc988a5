/*
 * Response wrapper whose JSON "data" array becomes leaderboard, an empty list by default.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderBoardResp(
  @Json(name = "data") val leaderboard: List<LeaderboardModel> = ArrayList()
) : BaseResp()
