/*
 * Stateless singleton object that can be passed wherever a (SearchListModel) -> Unit function is
 * expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankSearchList1 : (SearchListModel) -> Unit {
    override fun invoke(it: SearchListModel) {

    }
}
