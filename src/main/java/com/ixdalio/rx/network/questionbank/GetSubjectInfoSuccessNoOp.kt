/*
 * Success handler whose invoke ignores the subject info model it is given.
 */
package com.ixdalio.rx.network.questionbank

internal object GetSubjectInfoSuccessNoOp : (SubjectInfoModel) -> Unit {
    override fun invoke(p1: SubjectInfoModel) {

    }
}
