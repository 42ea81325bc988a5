/*
 * Declares a Retrofit service for document categories, column headers, document lists and
 * single-document reads, and wraps each call in a companion function. Each wrapper gets the
 * service from load with one fixed base URL and enqueues the call with an RxCallback. It then
 * hands the result, or the error message, to the caller's listener. Category and document lists
 * are paged with a caller-supplied offset and a fixed page size. Only getDocumentRead passes the
 * error code on; the other wrappers report just the message.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.Network.OnResponseListListener
import com.ixdalio.rx.network.Network.OnResponseModelListener
import com.ixdalio.rx.network.Network.load
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class ApiDocument {
    interface Document {

        /**
         * Retrofit leaves a null login_name out of the query string instead of sending it empty.
         */
        @GET("categories")
        fun categories(
            @Query("login_name") login_name: String?,
            @Query("category_id") category_id: String,
            @Query("page_offset") page_offset: Int,
            @Query("page_size") page_size: Int
        ): Call<DocumentCategoryModel>

        @GET("columns")
        fun columns(
            @Query("login_name") login_name: String,
            @Query("type") type: String
        ): Call<ColumnModel>

        @GET("documents")
        fun documents(
            @Query("login_name") login_name: String?,
            @Query("category_id") category_id: String,
            @Query("column_id") column_id: String,
            @Query("type") type: String,
            @Query("page_offset") page_offset: Int,
            @Query("page_size") page_size: Int
        ): Call<DocumentModel>

        /**
         * Parameters travel in a form-encoded POST body rather than the query string, and Retrofit
         * omits a null login_name from that body.
         */
        @FormUrlEncoded
        @POST("read")
        fun readDocument(
            @Field("login_name") login_name: String?,
            @Field("id") id: String,
            @Field("column_id") column_id: String,
            @Field("action") action: String
        ): Call<DocumentReadModel>

    }

    companion object {
        /**
         * Base URL passed to load for every call in this class, so the relative paths above are
         * resolved under it.
         */
        private const val SPECIAL_URL = "https://api.example/document/"
        /**
         * Sent as page_size by getCategory and getDocuments. The caller controls only page_offset.
         */
        private const val PAGE_SIZE = 10

        /***
         * 文档分类
         */
        fun getCategory(
            login_name: String?,
            category_id: String,
            page_offset: Int,
            listener: OnResponseListListener<DocumentCategory>
        ) {
            load(Document::class.java, SPECIAL_URL)
                .categories(login_name, category_id, page_offset, PAGE_SIZE)
                .enqueue(object : RxCallback<DocumentCategoryModel>() {
                    override fun onResponse(model: DocumentCategoryModel) {
                        // Passes on only the model's list, which is nullable, and drops the rest
                        // of the response.
                        listener.onSuccess(model.list)
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        // errorCode is discarded here; the listener receives only the message.
                        listener.onError(message)
                    }
                })
        }

        /***
         * 文档列表头
         */
        fun getColumns(
            login_name: String,
            type: String,
            listener: OnResponseListListener<DocumentColumn>
        ) {
            load(Document::class.java, SPECIAL_URL)
                .columns(login_name, type)
                .enqueue(object : RxCallback<ColumnModel>() {
                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }

                    override fun onResponse(model: ColumnModel) {
                        // As in getCategory, only the nullable list reaches the listener.
                        listener.onSuccess(model.list)
                    }
                })
        }

        /***
         * 文档列表
         */
        fun getDocuments(
            login_name: String?,
            category_id: String,
            column_id: String,
            type: String,
            page_offset: Int,
            listener: OnResponseModelListener<DocumentModel>
        ) {
            load(Document::class.java, SPECIAL_URL)
                .documents(login_name, category_id, column_id, type, page_offset, PAGE_SIZE)
                .enqueue(object : RxCallback<DocumentModel>() {
                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }

                    override fun onResponse(model: DocumentModel) {
                        // Hands over the whole DocumentModel rather than a list taken from it.
                        listener.onSuccess(model)
                    }
                })
        }

        /***
         * 文档详细
         */
        fun getDocumentRead(
            login_name: String?,
            id: String,
            column_id: String,
            action: String,
            listener: OnResponseModelListener<DocumentReadEntity>
        ) {
            load(Document::class.java, SPECIAL_URL)
                .readDocument(login_name, id, column_id, action)
                .enqueue(object : RxCallback<DocumentReadModel>() {
                    override fun onFailure(errorCode: Int, message: String) {
                        // Forwards both the code and the message through onFailure. The other
                        // wrappers call onError with the message alone.
                        listener.onFailure(errorCode, message)
                    }

                    override fun onResponse(model: DocumentReadModel) {
                        // Unwraps the document entity from the response model before it reaches
                        // the listener.
                        listener.onSuccess(model.document)
                    }
                })

        }
    }
}
