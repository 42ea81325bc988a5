/*
 * Wraps the ReportModel found under "data" in a BaseResp, defaulting to ReportModel().
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportResp(
    @Json(name = "data") val report: ReportModel = ReportModel()
) : BaseResp()
