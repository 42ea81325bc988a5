/*
 * Wraps four endpoints of a message service (category list, message list, mark as read, message
 * detail) in callback-style functions. Each public function builds the Retrofit interface through
 * messageApi, enqueues the call asynchronously, and adapts it with an RxCallback. On a response,
 * the model is unwrapped to its list or info field and passed to success. On an error, the code
 * and message are forwarded unchanged to failure. Both callbacks default to no-ops, so callers may
 * omit them, and the object keeps no fields between calls.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiMessage {

    /**
     * The interface is rebuilt through Network.createApi on every call. The trailing slash matters
     * because the endpoint paths are relative, so Retrofit appends "category" and the others after
     * "message/" instead of replacing that segment.
     */
    private fun messageApi() = Network.createApi(Api::class.java, "https://service.example/message/")

    /**
     * 消息分类
     */
    fun category(loginName: String, success: (List<MessageCategoryModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        // Only model.list reaches success; any other field of MessageCategoryResp is dropped here.
        messageApi().category(loginName).enqueue(object : RxCallback<MessageCategoryResp>() {
            override fun onResponse(model: MessageCategoryResp) {
                success(model.list)
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * 消息列表
     */
    fun list(loginName: String, category: String, success: (List<MessageModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        messageApi().list(loginName, category).enqueue(object : RxCallback<MessageListResp>() {
            override fun onResponse(model: MessageListResp) {
                success(model.list)
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * 消息标为已读
     */
    fun read(loginName: String, messageId: String, messageType: String, success: () -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        // The response body is ignored beyond reaching onResponse, which is why success takes no
        // argument.
        messageApi().read(loginName, messageId, messageType).enqueue(object : RxCallback<BaseResp>() {
            override fun onResponse(model: BaseResp) {
                success()
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * 消息详情
     */
    fun info(loginName: String, id: String, success: (MessageModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        // success receives the single message held in model.info rather than a list.
        messageApi().info(loginName, id).enqueue(object : RxCallback<MessageInfoResp>() {
            override fun onResponse(model: MessageInfoResp) {
                success(model.info)
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * The GET endpoints send their arguments as query parameters. read is a form-encoded POST, so
     * its three arguments travel as form fields, with messageType sent under the key "category".
     */
    interface Api {
        /**
         * 消息分类
         */
        @GET("category")
        fun category(@Query("login_name") loginName: String): Call<MessageCategoryResp>

        /**
         * 消息列表
         */
        @GET("list")
        fun list(@Query("login_name") loginName: String, @Query("category") category: String): Call<MessageListResp>

        /**
         * 消息标为已读
         */
        @FormUrlEncoded
        @POST("read")
        fun read(@Field("login_name") loginName: String, @Field("id") messageId: String, @Field("category") messageType: String): Call<BaseResp>

        /**
         * 消息详情
         */
        @GET("info")
        fun info(@Query("login_name") loginName: String, @Query("id") id: String): Call<MessageInfoResp>
    }
}
