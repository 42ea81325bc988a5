/*
 * Fetches raw Tangram page bodies. The two get overloads run synchronously against a caller-given
 * base URL and return the unparsed Response. tangramData runs asynchronously with the device id,
 * checks the JSON envelope's status and passes either the full body or an error code and message
 * to the listener.
 */
package com.ixdalio.rx.network.tangram

import android.content.Context
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.Util
import com.ixdalio.rx.network.callback.RxCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

class TangramApi {
    interface Api {
        @GET
        operator fun get(@Url url: String): Call<ResponseBody>

        @GET
        operator fun get(@Url url: String, @Query("page_size") page_size: String, @Query("page_offset") page_offset: String): Call<ResponseBody>

        @GET("home/tangram_data")
        fun tangramData(@Query("deviceId") deviceId: String): Call<ResponseBody>
    }

    companion object {

        @JvmStatic
        operator fun get(@Url url: String, baseUrl: String): Response<ResponseBody> {
            // execute() blocks the calling thread until the response arrives, so these overloads
            // must be called off the main thread.
            return Network.load(Api::class.java, baseUrl).get("${url}").execute()
        }

        @JvmStatic
        operator fun get(@Url url: String, baseUrl: String, page_size: String, page_offset: String): Response<ResponseBody> {
            // Paging values travel as strings in the page_size and page_offset query parameters.
            return Network.load(Api::class.java, baseUrl).get(url, page_size, page_offset).execute()
        }

        @JvmStatic
        fun tangramData(context: Context, listener: Network.OnResponseStringListener) {
            // This call uses Network.load without a base URL, unlike the get overloads.
            Network.load(Api::class.java).tangramData(Util.getDeviceId(context)).enqueue(object : RxCallback<ResponseBody>() {
                override fun onResponse(model: ResponseBody) {

                    // The body can only be read once
                    val body = model.string()

                    try {
                        // A body that is a JSON array or primitive fails this cast and lands in
                        // the catch below. For example, {"status":3,"message":"x"} reaches
                        // onFailure(3, "x").
                        val jsonObject = JsonParser().parse(body) as JsonObject
                        // A missing "status" field makes this throw, which is also handled by the
                        // catch.
                        val status = jsonObject.get("status").asInt
                        if (status == 0) {
                            // The whole page (status, cards, templates) goes on: Tangram.load reads it.
                            listener.onSuccess(body)
                        } else {
                            listener.onFailure(status, jsonObject.get("message").asString)
                        }
                    } catch (e: Exception) {
                        // Any parse error, missing field or non-object body is reported as code -1
                        // with a fixed message.
                        listener.onFailure(-1, "解析异常")
                    }

                }

                // Transport and HTTP errors from RxCallback are passed to the listener unchanged.
                override fun onFailure(errorCode: Int, message: String) {
                    listener.onFailure(errorCode, message)
                }
            })
        }
    }
}
