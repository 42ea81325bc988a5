/*
 * Response model whose ads list is read from the "data" key and defaults to empty.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsResp(
	@Json(name = "data") val ads: List<AdModel> = ArrayList()
):BaseResp()
