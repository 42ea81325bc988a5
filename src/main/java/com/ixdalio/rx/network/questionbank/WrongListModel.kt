package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 错题数量统计实体类
 * */
@JsonClass(generateAdapter = true)
data class WrongListModel(
        // 错题总数
        @Json(name = "totalWrongNumber")
        val count: Int = 0,
        // 历史遗留错题
        @Json(name = "historyNumber")
        val historyNumber: Int = 0,
        // 近七日新增错题
        @Json(name = "newWrongNumber")
        val newWrongNumber: Int = 0,
        // 单选错题
        @Json(name = "radioWrongNumber")
        val single: Int = 0,
        // 多选错题
        @Json(name = "multipleWrongNumber")
        val multiple: Int = 0,
        // 一周新增单选错题
        @Json(name = "radioNewWrongNumber")
        val weekSingle: Int = 0,
        // 近七日新增多选错题
        @Json(name = "multipleNewWrongNumber")
        val weekMultiple: Int = 0,
        // 近七日新增判断错题
        @Json(name = "judgementNewWrongNumber")
        val judgeNewWrongNumber: Int = 0,
        // 判断错题
        @Json(name = "judgementWrongNumber")
        val judgeWrongNumber: Int = 0)
