/*
 * Adapts an RxCallback for leaderboard responses to two lambdas: failures pass the error code and
 * message through unchanged, and success hands over only the response's leaderboard list.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetLeaderboardCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (
        leaderboard: List<LeaderboardModel>
    ) -> Unit
) : RxCallback<LeaderBoardResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: LeaderBoardResp) {
        success(model.leaderboard)
    }
}
