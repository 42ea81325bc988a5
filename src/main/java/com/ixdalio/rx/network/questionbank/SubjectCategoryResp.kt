package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 获取题库分类
 */
@JsonClass(generateAdapter = true)
data class SubjectCategoryResp(
    @Json(name = "data")
    val subjectCategory: List<CategoryListModel> = arrayListOf()
) : BaseResp()
