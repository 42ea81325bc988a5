/*
 * Sends a face image to server endpoints for verification, enrollment, real-name authentication
 * and a check during video playback. The first three methods load the service against SPECIAL_URL
 * and enqueue a callback call. Each result is reduced to listener.onSuccess with no payload, or to
 * onFailure with the code and message from RxCallback. faceVerifyFromVideoPlaying is instead a
 * suspend call on the default API and returns the BaseResp to the caller. Every request sends the
 * image as the form field faceImage.
 */
package com.ixdalio.rx.network

import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

object FaceApi {

    /**
     * The add, verify and verifyUser endpoints resolve against this base URL. faceVerifyFromVideoPlaying uses the
     * default API from Network.createApi instead.
     */
    private const val SPECIAL_URL = "https://face.service.example/user/face/"

    /**
     * The paths are relative and resolve against whichever base URL Network.load or
     * Network.createApi builds the service with.
     */
    interface Api {
        @FormUrlEncoded
        @POST("verify")
        fun faceVerify(@Field(value = "faceImage", encoded = false) faceImage: String): Call<BaseModel>

        @FormUrlEncoded
        @POST("add")
        fun faceAdd(@Field(value = "faceImage", encoded = false) faceImage: String): Call<BaseModel>

        @FormUrlEncoded
        @POST("verifyUser")
        fun faceRealNameAuth(@Field(value = "faceImage", encoded = false) faceImage: String, @Field("idcard") idCard: String, @Field("realName") realName: String): Call<BaseModel>

        @FormUrlEncoded
        @POST("takePhoto")
        suspend fun faceVerifyFromVideoPlaying(@Query("t") token: String = "",
                                               @Query("courseId") courseId: String,
                                               @Query("sectionId") sectionId: String,
                                               @Query("time") playPosition: Int,
                                               @Field("packageId") packageId: String,
                                               @Field("studyId") studyId: String,
                                               @Field(value = "faceImage", encoded = false) faceImage: String): BaseResp
    }

    /**
     * The BaseModel body is discarded, so the caller learns only success or failure.
     */
    fun doFaceVerify(faceImage: String, listener: Network.OnResponseBaseListener) {
        Network.load(Api::class.java, SPECIAL_URL).faceVerify(faceImage).enqueue(object : RxCallback<BaseModel>() {
            override fun onResponse(body: BaseModel) {
                listener.onSuccess()
            }

            override fun onFailure(code: Int, msg: String) {
                listener.onFailure(code, msg)
            }
        })
    }

    fun doFaceAdd(faceImage: String, listener: Network.OnResponseBaseListener) {
        Network.load(Api::class.java, SPECIAL_URL).faceAdd(faceImage).enqueue(object : RxCallback<BaseModel>() {
            override fun onResponse(body: BaseModel) {
                listener.onSuccess()
            }

            override fun onFailure(code: Int, msg: String) {
                listener.onFailure(code, msg)
            }
        })
    }

    /**
     * Sends idCard and realName with the image as the form fields idcard and realName.
     */
    fun doFaceRealNameAuth(faceImage: String, idCard: String, realName: String, listener: Network.OnResponseBaseListener) {
        Network.load(Api::class.java, SPECIAL_URL).faceRealNameAuth(faceImage, idCard, realName).enqueue(object : RxCallback<BaseModel>() {
            override fun onResponse(body: BaseModel) {
                listener.onSuccess()
            }

            override fun onFailure(code: Int, msg: String) {
                listener.onFailure(code, msg)
            }
        })
    }

    /**
     * Under Retrofit's suspend support, a network error or a non-2xx status is thrown to the
     * calling coroutine rather than reported through a listener.
     */
    suspend fun faceVerifyFromVideoPlaying(courseId: String, sectionId: String,
                                           playPosition: Int, packageId: String,
                                           studyId: String, faceImage: String): BaseResp {
        // Named arguments keep the mapping correct even though this wrapper orders its parameters
        // differently from the interface method.
        return Network.createApi(Api::class.java).faceVerifyFromVideoPlaying(courseId = courseId,
                packageId = packageId, sectionId = sectionId, playPosition = playPosition, studyId = studyId,
                faceImage = faceImage)
    }
}
