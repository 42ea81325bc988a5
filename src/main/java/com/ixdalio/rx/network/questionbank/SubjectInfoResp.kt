/*
 * Holds a response's "data" object as subjectInfo, defaulting to SubjectInfoModel(), on top of
 * BaseResp's fields.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectInfoResp(
        @Json(name = "data")
        val subjectInfo: SubjectInfoModel = SubjectInfoModel()
) : BaseResp()
