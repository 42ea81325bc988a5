/*
 * Response holding search results from the JSON "data" field, defaulting to an empty list when
 * absent.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResultResp(
    @Json(name = "data") val resultList: List<SearchResultModel> = mutableListOf()
): BaseResp()
