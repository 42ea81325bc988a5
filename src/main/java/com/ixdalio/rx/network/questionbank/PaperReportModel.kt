/*
 * Holds one paper's result report. Moshi reads it through a generated adapter, and each property
 * is bound to the JSON key in its @Json name.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so a missing key gives zero, "0", "0%", an empty name or an empty
 * list; questionTypeSummaries is read into list.
 */
@JsonClass(generateAdapter = true)
data class PaperReportModel(

        //成绩
        @Json(name = "score")
        val score: Double = 0.0,
        //试卷名称
        @Json(name = "name")
        val name: String = "",
        //总分
        @Json(name = "totalScore")
        val totalScore: Double = 0.0,
        //答题用时
        @Json(name = "answerDuration")
        val answerDuration: String = "0",
        //总答题时长
        @Json(name = "duration")
        val duration: Int = 0,

        //打败人数
        @Json(name = "beatRate")
        val beatRate: String = "0%",

        //正确率
        @Json(name = "rightRate")
        val rightRate: String = "0%",

        //答题总数
        @Json(name = "answerCount")
        val answerCount: Int = 0,

        //答题排名
        @Json(name = "ranking")
        val ranking: Int = 0,

        @Json(name = "questionTypeSummaries")
        val list: List<QuestionListModel> = ArrayList()
)
