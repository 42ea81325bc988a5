/*
 * Stateless singleton object that can be passed wherever a (List<SubjectListModel>) -> Unit
 * function is expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankSubjectList1 : (List<SubjectListModel>) -> Unit {
    override fun invoke(it: List<SubjectListModel>) {

    }
}
