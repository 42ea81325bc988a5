/*
 * Stateless singleton object that can be passed wherever a (PaperInfoModel) -> Unit function is
 * expected.
 */
package com.ixdalio.rx.network.questionbank

internal object ApiQuestionBankWrongPaperInfo1 : (PaperInfoModel) -> Unit {
    override fun invoke(it: PaperInfoModel) {

    }
}
