/*
 * Singleton that accepts a list of LeaderboardModel and performs no action.
 */
package com.ixdalio.rx.network.questionbank

object LeaderboardNoOp : (List<LeaderboardModel>) -> Unit {
    override fun invoke(leaderboard: List<LeaderboardModel>) {
    }
}
