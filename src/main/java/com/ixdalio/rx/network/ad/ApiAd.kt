/*
 * Fetches and reports advertisement data through a Retrofit interface, Ad, declared at the bottom.
 * Each public function builds an Ad implementation with Network.createApi, enqueues one
 * asynchronous call and wraps it in an RxCallback. That callback's onResponse and onFailure pass
 * the parsed model's ad list, or the error code and message, to the caller's lambdas. No state is
 * kept between calls.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiAd {
    /**
     * Both lambdas default to no-ops, so a caller that passes neither starts the request but sees
     * neither the list nor the error.
     */
    fun getAds(success: (List<AdModel>) -> Unit = {}, failure: (Int, String) -> Unit = { err, msg -> }) {
        Network.createApi(Ad::class.java)
            .ads()
            .enqueue(object : RxCallback<AdResp>() {
                override fun onResponse(model: AdResp) {
                    success(model.adList)
                }

                override fun onFailure(errorCode: Int, message: String) {
                    failure(errorCode, message)
                }
            })
    }

    /**
     * Only loginName reaches the request, as the login_name query parameter.
     */
    fun categoryAd(userId: String, loginName: String, success: (List<AdModel>) -> Unit = {}, failure: (Int, String) -> Unit = { err, msg -> }) {
        Network.createApi(Ad::class.java)
            .categoryAd(loginName)
            .enqueue(object : RxCallback<AdResp>() {
                override fun onResponse(model: AdResp) {
                    success(model.adList)
                }

                override fun onFailure(errorCode: Int, message: String) {
                    failure(errorCode, message)
                }
            })
    }

    /**
     * The caller gets no result and no error back.
     */
    fun count(adsId: String) {
        Network.createApi(Ad::class.java)
            .count(adsId)
            .enqueue(object : RxCallback<ResponseBody>() {
                override fun onResponse(model: ResponseBody) {

                }

                override fun onFailure(errorCode: Int, message: String) {
                }
            })
    }

    /**
     * This is an overload of the no-argument getAds, told apart by its two String parameters. It
     * reads AdsResp.ads rather than AdResp.adList.
     */
    fun getAds(location: String, subjectId: String, success: (List<AdModel>) -> Unit = {}, failure: (Int, String) -> Unit = { err, msg -> }) {
        Network.createApi(Ad::class.java).questionbankAds(location, subjectId)
            .enqueue(object : RxCallback<AdsResp>() {
                override fun onFailure(errorCode: Int, message: String) {
                    failure(errorCode, message)
                }

                override fun onResponse(model: AdsResp) {
                    success(model.ads)
                }
            })

    }

    interface Ad {
        @GET("ad/ads")
        fun ads(): Call<AdResp>

        @GET("ad/course_category_ads")
        fun categoryAd(@Query("login_name") loginName: String): Call<AdResp>

        @FormUrlEncoded
        @POST("ad/count")
        fun count(@Field("adsId") adsId: String): Call<ResponseBody>

        @GET("ad/questionBankAds")
        fun questionbankAds(@Query("location") location: String = "", @Query("subjectId") subjectId: String = ""): Call<AdsResp>
    }
}
