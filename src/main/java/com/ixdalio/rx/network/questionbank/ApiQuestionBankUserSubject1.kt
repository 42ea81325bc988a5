/*
 * Stateless singleton object that can be passed wherever a (UserSubjectModel) -> Unit function is
 * expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankUserSubject1 : (UserSubjectModel) -> Unit {
    override fun invoke(it: UserSubjectModel) {

    }
}
