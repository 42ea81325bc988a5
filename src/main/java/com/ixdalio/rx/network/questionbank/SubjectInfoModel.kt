package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 列表内容
 */
@JsonClass(generateAdapter = true)
data class SubjectInfoModel(
    //题目分类列表
    @Json(name = "typeList")
    val typeList: List<QuestionType> = arrayListOf(),
    //试卷内容列表
    @Json(name = "list")
    val list: List<SectionModel> = arrayListOf()
)
