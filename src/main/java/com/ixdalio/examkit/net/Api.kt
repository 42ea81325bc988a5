/*
 * Retrofit service with four exam endpoints. Their paths are relative to the URL passed to
 * NetworkConfig.load, which ApiRequests gives as the base URL plus "training/". The two GET calls
 * send their arguments as query parameters. The two POST calls send theirs as form fields. Each
 * call parses into its own BaseModel subclass.
 */
package com.ixdalio.examkit.net

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface Api {

    @GET("paper_info")
    fun paperInfo(
            @Query("login_name") loginName: String,
            @Query("exam_id") examId: String): Call<PaperInfoModel>

    @FormUrlEncoded
    @POST("answer_question")
    fun answer(
            @Field("login_name") loginName: String,
            @Field("paper_id") paperId: String,
            @Field("question_id") questionId: String,
            @Field("answer") answer: String,
            @Field("mark") mark: Int): Call<BaseModel>

    @FormUrlEncoded
    @POST("submit_paper")
    fun submit(
            @Field("login_name") loginName: String,
            @Field("paper_id") paperId: String): Call<SubmitModel>

    @GET("exam_status")
    fun status(
            @Query("login_name") loginName: String,
            @Query("exam_id") examId: String): Call<ExamStatusModel>
}
