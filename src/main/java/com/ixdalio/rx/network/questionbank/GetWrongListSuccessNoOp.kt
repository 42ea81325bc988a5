/*
 * Success handler whose invoke ignores the wrong-list model it is given.
 */
package com.ixdalio.rx.network.questionbank

internal object GetWrongListSuccessNoOp : (WrongListModel) -> Unit {
    override fun invoke(p1: WrongListModel) {

    }
}
