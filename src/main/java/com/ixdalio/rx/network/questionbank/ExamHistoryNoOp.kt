/*
 * Singleton that accepts a list of HistoryModel and performs no action.
 */
package com.ixdalio.rx.network.questionbank

object ExamHistoryNoOp : (List<HistoryModel>) -> Unit {
    override fun invoke(historyList: List<HistoryModel>) {
    }
}
