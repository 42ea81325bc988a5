/*
 * Success handler whose invoke ignores the search result list it is given.
 */
package com.ixdalio.rx.network.questionbank

internal object GetSearchResultSuccessNoOp : (List<SearchResultModel>) -> Unit {
    override fun invoke(p1: List<SearchResultModel>) {

    }
}
