/*
 * Singleton that accepts a list of SubjectListModel and does nothing.
 */
package com.ixdalio.rx.network.questionbank

object FeedBackTypeNoOp : (List<SubjectListModel>) -> Unit {
    override fun invoke(subjects: List<SubjectListModel>) {

    }
}
