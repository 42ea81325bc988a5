/*
 * Wraps a Retrofit interface for a training-plan service in listener-based methods. Each public
 * method builds the service through Network.load with the class's base address and enqueues one
 * asynchronous call. On success it hands the listener only the payload field of the response model
 * (list, plan or course). No state is kept between calls, so the methods need no particular order.
 */
package com.ixdalio.planmodulekotlin.network

import com.ixdalio.planmodulekotlin.entities.CourseDetailEntity
import com.ixdalio.planmodulekotlin.entities.CourseDetailModel
import com.ixdalio.planmodulekotlin.entities.PlanInfoEntity
import com.ixdalio.planmodulekotlin.entities.PlanInfoModel
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.planmodulekotlin.entities.PlanListModel
import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

class ApiPlan {

    /**
     * Passed to Network.load on every call, alongside the interface, so all endpoint paths below
     * are requested relative to it.
     */
    private val SPECIAL_URL = "https://learning.example/training/"

    interface Api {

        /**
         * This header allows a cache to reuse the response for up to 3600 seconds, so a plan list
         * that changed on the server may show up to an hour late; the two lookups below carry the
         * same header.
         */
        @Headers("Cache-Control: public, max-age=3600")
        @GET("plan_list")
        fun planList(@Query("login_name") loginName: String, @Query("status") status: Int): Call<PlanListModel>

        @Headers("Cache-Control: public, max-age=3600")
        @GET("plan_info")
        fun planInfo(@Query("login_name") loginName: String, @Query("plan_id") planId: String): Call<PlanInfoModel>

        @Headers("Cache-Control: public, max-age=3600")
        @GET("course_info")
        fun courseInfo(@Query("login_name") loginName: String, @Query("plan_id") planId: String,
                       @Query("course_id") courseId: String): Call<CourseDetailModel>

        /**
         * FormUrlEncoded is required for Field parameters, so all five values travel in the POST
         * body; the study position goes as a String although the local table stores it as REAL.
         */
        @FormUrlEncoded
        @POST("save_progress")
        fun saveProgress(@Field("login_name") loginName: String, @Field("plan_id") planId: String,
                         @Field("course_id") courseId: String, @Field("chapter_id") chapterId: String,
                         @Field("study_location") studyLocation: String): Call<BaseModel>

        /**
         * This is the only lookup with no cache header; Retrofit leaves out a query parameter
         * whose value is null, so unset filters and sorts never reach the server.
         */
        @GET("unselected_courses")
        fun unselectedCourses(@Query("login_name") loginName: String, @Query("plan_id") plan_id: String,
                         @Query("required") required: Boolean?, @Query("fee_sort") fee_sort: String?,
                         @Query("hour_sort") hour_sort: String?, @Query("page_offset") pageOffset: Int,
                         @Query("page_size") pageSize: Int): Call<PlanInfoModel>

    }

    fun planList(loginName: String, listener: Network.OnResponseListListener<PlanListEntity>) {
        // The status is always 0 here, so callers cannot ask for any other status through this
        // method.
        Network.load(Api::class.java, SPECIAL_URL)
                .planList(loginName, 0)
                .enqueue(object : RxCallback<PlanListModel>() {
                    override fun onResponse(model: PlanListModel) {
                        listener.onSuccess(model.list)
                    }

                    // The error code is discarded here and in every other wrapper, so listeners
                    // can tell failures apart only by the message text.
                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    fun planInfo(loginName: String, planId: String, listener: Network.OnResponseModelListener<PlanInfoEntity>) {
        Network.load(Api::class.java, SPECIAL_URL)
                .planInfo(loginName, planId)
                .enqueue(object : RxCallback<PlanInfoModel>() {
                    override fun onResponse(model: PlanInfoModel) {
                        listener.onSuccess(model.plan)
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * Page size is fixed at 10, and pageOffset is forwarded unchanged, so the caller owns the
     * paging arithmetic; the result is parsed as a PlanInfoModel and its plan field is delivered.
     */
    fun unselectedCourses(loginName: String, planId: String,
                          required: Boolean?, fee_sort: String?, hour_sort: String?,
                          pageOffset: Int, listener: Network.OnResponseModelListener<PlanInfoEntity>) {
        Network.load(Api::class.java, SPECIAL_URL)
                .unselectedCourses(loginName, planId, required, fee_sort, hour_sort, pageOffset, 10)
                .enqueue(object : RxCallback<PlanInfoModel>() {
                    override fun onResponse(model: PlanInfoModel) {
                        listener.onSuccess(model.plan)
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * Needs both the plan and the course id because the endpoint looks up a course within a
     * specific plan; the listener receives the course field of the response.
     */
    fun courseInfo(loginName: String, planId: String, courseId: String,
                   listener: Network.OnResponseModelListener<CourseDetailEntity>) {
        Network.load(Api::class.java, SPECIAL_URL)
                .courseInfo(loginName, planId, courseId)
                .enqueue(object : RxCallback<CourseDetailModel>() {
                    override fun onResponse(model: CourseDetailModel) {
                        listener.onSuccess(model.course)
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * The saved position is not stored locally here; this method only sends it to the server and
     * reports the outcome.
     */
    fun saveProgress(loginName: String, planId: String, courseId: String,
                     chapterId: String, studyLocation: String, listener: Network.OnResponseBaseListener) {
        Network.load(Api::class.java, SPECIAL_URL)
                .saveProgress(loginName, planId, courseId, chapterId, studyLocation)
                .enqueue(object : RxCallback<BaseModel>() {
                    // The BaseModel body is not inspected, so onSuccess takes no argument and only
                    // signals that the request went through.
                    override fun onResponse(model: BaseModel) {
                        listener.onSuccess()
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }
}
