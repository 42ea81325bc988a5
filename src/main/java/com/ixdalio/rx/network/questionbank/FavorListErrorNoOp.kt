/*
 * Singleton error handler that does nothing with the given code and message.
 */
package com.ixdalio.rx.network.questionbank

object FavorListErrorNoOp : (Int, String) -> Unit {
    override fun invoke(errorCode: Int, message: String) {

    }
}
