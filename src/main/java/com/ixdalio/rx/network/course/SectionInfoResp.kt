package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * ```
 * {
 *   "code": 1,
 *   "message": "测试服务器...",
 *   "data": {
 *     "video": "https://.....",
 *     "takeTimeList": [
 *       5,
 *       6
 *     ]
 *   }
 * }
 * ```
 */
@JsonClass(generateAdapter = true)
data class SectionInfoResp(
    @Json(name = "data") val sectionInfo: SectionInfoModel = SectionInfoModel()
) : BaseResp()
