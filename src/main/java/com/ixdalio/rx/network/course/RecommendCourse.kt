/*
 * One recommended course as Gson maps it from the response; every field may be null.
 */
package com.ixdalio.rx.network.course

import com.google.gson.annotations.SerializedName

data class RecommendCourse(
    @SerializedName("id") var id: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("image_url") var imageUrl: String?,
    @SerializedName("plays") var viewCount: Int?,
    @SerializedName("current_price") var currentPrice: Double?,
)
