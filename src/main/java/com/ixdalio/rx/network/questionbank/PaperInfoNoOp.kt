/*
 * Singleton that takes a PaperInfoModel and ignores it, doing no work.
 */
package com.ixdalio.rx.network.questionbank

object PaperInfoNoOp : (PaperInfoModel) -> Unit {
    override fun invoke(paperInfo: PaperInfoModel) {
    }
}
