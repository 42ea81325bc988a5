/*
 * Singleton that accepts a list of QuestionModel and does nothing with it.
 */
package com.ixdalio.rx.network.questionbank

object ExamAnalysisListNoOp : (List<QuestionModel>) -> Unit {
    override fun invoke(questions: List<QuestionModel>) {
    }
}
