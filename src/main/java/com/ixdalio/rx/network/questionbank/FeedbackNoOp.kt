/*
 * Singleton that takes a message string and ignores it, doing nothing.
 */
package com.ixdalio.rx.network.questionbank

object FeedbackNoOp : (String) -> Unit {
    override fun invoke(message: String) {
    }
}
