/*
 * Response wrapper whose "data" key holds a UserSubjectModel, which defaults to an empty one when
 * the key is absent.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSubjectResp(
    @Json(name = "data") val userSubjectModel: UserSubjectModel = UserSubjectModel()
): BaseResp()
