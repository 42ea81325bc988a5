/*
 * Response body whose JSON data object becomes paperReport, defaulting to an empty
 * PaperReportModel when absent.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperReportResp(
    @Json(name = "data")
    val paperReport: PaperReportModel = PaperReportModel()
) : BaseResp()
