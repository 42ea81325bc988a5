/*
 * One leaderboard row: the ranked user, plus a score and ranking kept as strings, each with a
 * default.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardModel(

    @Json(name = "rankingUserVo") val user: UserModel? = UserModel(),

    @Json(name = "score") val score: String = "",

    @Json(name = "ranking") val ranking: String = ""

)
