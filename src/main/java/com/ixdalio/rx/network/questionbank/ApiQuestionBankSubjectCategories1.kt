/*
 * Stateless singleton object that can be passed wherever a (List<CategoryListModel>) -> Unit
 * function is expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankSubjectCategories1 : (List<CategoryListModel>) -> Unit {
    override fun invoke(it: List<CategoryListModel>) {

    }
}
