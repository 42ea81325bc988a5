/*
 * Stateless singleton object that can be passed wherever an (Int, String) -> Unit function taking
 * code and message is expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankWrongAnswerQuestion2 : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {

    }
}
