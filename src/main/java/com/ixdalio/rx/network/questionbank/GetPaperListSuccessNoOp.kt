/*
 * Success handler whose invoke ignores the paper list it is given.
 */
package com.ixdalio.rx.network.questionbank

internal object GetPaperListSuccessNoOp : (List<PaperListModel>) -> Unit {
    override fun invoke(p1: List<PaperListModel>) {

    }
}
