/*
 * Wraps one Retrofit service for a scan flow: token and face verification run as suspend calls
 * that return BaseResp directly, and scan login hits a caller-given URL asynchronously. Each
 * wrapper builds its service through Network.createApi on every call, so the wrappers keep no
 * shared state.
 */
package com.ixdalio.rx.network.scan

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

object ApiScan {
    interface Api {
        @POST("user/updateScanTokenInfo")
        suspend fun scanVerifyToken(@Query("t") token: String): BaseResp

        /**
         * With encoded = false, Retrofit form-encodes the faceImage string itself, so callers pass
         * the raw value.
         */
        @FormUrlEncoded
        @POST("user/updateTokenInfo")
        suspend fun scanVerifyFace(
            @Query("t") token: String,
            @Field("faceImage", encoded = false) faceImage: String
        ): BaseResp

        /**
         * No path is fixed here; the full request URL comes from the url argument.
         */
        @GET
        fun scanLogin(@Url url: String): Call<BaseResp>
    }

    /**
     * Success ignores the response body, and both callbacks default to no-ops, so callers may pass
     * only the ones they need.
     */
    fun scanLogin(url: String, success: () -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        Network.createApi(Api::class.java).scanLogin(url).enqueue(object : RxCallback<BaseResp>() {
            override fun onResponse(model: BaseResp) {
                success.invoke()
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure.invoke(errorCode, message)
            }
        })
    }

    suspend fun scanVerifyToken(token: String): BaseResp {
        return Network.createApi(Api::class.java).scanVerifyToken(token)
    }

    suspend fun scanVerifyFace(token: String, faceImage: String): BaseResp {
        return Network.createApi(Api::class.java).scanVerifyFace(token, faceImage)
    }
}
