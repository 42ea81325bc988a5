/*
 * Wraps the recommended course module in the shared BaseModel response shape for Gson.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel
import com.google.gson.annotations.SerializedName

data class RecommendCourseResponse(
    @SerializedName("module") var module: RecommendCourseModel?,
): BaseModel()
