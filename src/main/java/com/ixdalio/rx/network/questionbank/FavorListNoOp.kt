/*
 * Singleton that takes a FavorListModel and ignores it, doing no work.
 */
package com.ixdalio.rx.network.questionbank

object FavorListNoOp : (FavorListModel) -> Unit {
    override fun invoke(favorList: FavorListModel) {
    }
}
