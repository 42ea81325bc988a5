/*
 * A named module and its recommended courses, both nullable, as read by Gson.
 */
package com.ixdalio.rx.network.course

import com.google.gson.annotations.SerializedName

data class RecommendCourseModel(
    @SerializedName("name") var moduleName: String?,
    @SerializedName("list") var courseList: ArrayList<RecommendCourse>?,
)
