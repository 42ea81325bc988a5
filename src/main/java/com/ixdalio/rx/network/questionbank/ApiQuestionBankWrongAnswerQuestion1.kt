/*
 * Stateless singleton object that can be passed wherever a no-argument () -> Unit function is
 * expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankWrongAnswerQuestion1 : () -> Unit {
    override fun invoke() {

    }
}
