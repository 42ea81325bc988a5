/*
 * Response envelope carrying the subject list under "data", defaulting to an empty list, alongside
 * the fields from BaseResp.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectListResp(
        @Json(name = "data")
        val subjectList: List<SubjectListModel> = arrayListOf()
) : BaseResp()
