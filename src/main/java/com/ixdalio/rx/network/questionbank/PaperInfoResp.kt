/*
 * Wraps the response's "data" object as a PaperInfoModel on top of BaseResp, using an empty
 * PaperInfoModel by default.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperInfoResp(@Json(name = "data") val paperInfo: PaperInfoModel? = PaperInfoModel()) :
    BaseResp()
