/*
 * Stateless singleton object that can be passed wherever a (String) -> Unit function is expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankSaveUserSubject1 : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
