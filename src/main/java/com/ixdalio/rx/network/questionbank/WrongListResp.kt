/*
 * Reads and writes the response whose data field holds a WrongListModel, defaulting to
 * WrongListModel().
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WrongListResp(@Json(name = "data") val wrongList : WrongListModel = WrongListModel()) : BaseResp()
