/*
 * Singleton no-argument function that does nothing, usable as a default callback.
 */
package com.ixdalio.rx.network.questionbank

object AnswerQuestionNoOp : () -> Unit {
    override fun invoke() {
    }
}
