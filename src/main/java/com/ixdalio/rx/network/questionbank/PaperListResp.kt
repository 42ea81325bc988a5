/*
 * Response body whose data key holds the paper list wrapper, which is empty by default, on top of
 * BaseResp.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperListResp(
  @Json(name = "data")
  val paperList: PaperListModelWrapper = PaperListModelWrapper()
) : BaseResp()
