/*
 * Category tree node for Moshi: id, name and nested child list are constructor fields with
 * defaults, while the two flags are mutable properties assigned after construction.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoryListModel(
    @Json(name = "id")
    val id: String = "",

    @Json(name = "name")
    val name: String = "",

    @Json(name = "list")
    val list: List<CategoryListModel> = mutableListOf()
) {
    /**
     * 是否还有第三级目录
     */
    var hasThirdSub = false

    /**
     * 是否为中间的目录
     */
    var isMiddleSub = false
}
