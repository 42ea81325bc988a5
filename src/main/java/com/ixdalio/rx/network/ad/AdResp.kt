/*
 * Ad response holding AdModel entries under the list key; a missing list becomes empty.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdResp(
    @Json(name = "list") val adList: List<AdModel> = mutableListOf()
) : BaseResp()
