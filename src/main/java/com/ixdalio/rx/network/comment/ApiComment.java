/*
 * Wraps three comment endpoints: posting a comment, deleting one and paging through a list. Each
 * public method gets an implementation of the package-private Api interface from Network.INSTANCE,
 * enqueues the call asynchronously, and forwards RxCallback's two hooks to the caller's listener.
 * On any failure, whether HTTP, business status or transport, the listener receives only the
 * message text; the numeric code is dropped.
 */
package com.ixdalio.rx.network.comment;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.callback.RxCallback;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Description： 动态API
 */
public class ApiComment {

    /**
     * 删除评论
     *
     * @param loginName  当前用户账号
     * @param commentId  删除评论id
     * @param type       类型
     * @param l          回调
     */
    public static void remove(String loginName, String commentId, String type, final Network.OnResponseBaseListener l) {
        // Reaching onSuccess means RxCallback saw a 200 or 201 reply whose BaseModel status was 0;
        // the returned model itself is discarded.
        Network.INSTANCE.load(Api.class).remove(loginName, commentId, type)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        l.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                    }
                });
    }

    /**
     * 评论列表
     *
     * @param businessId 动态id
     * @param type       类型
     * @param pageOffset 页码
     * @param l          回调
     */
    public static void list(String businessId, String type, int pageOffset, final Network.OnResponseModelListener<CourseComment> l) {
        // The page size is always sent as 10; only the offset comes from the caller.
        Network.INSTANCE.load(Api.class).list(businessId, type, pageOffset, 10)
                .enqueue(new RxCallback<CommentListModel>() {
                    @Override
                    public void onResponse(CommentListModel model) {
                        // Passes the nested CourseComment unchanged, with no null check; Gson
                        // leaves it null when the reply has no comment field.
                        l.onSuccess(model.getComment());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                    }
                });
    }

    /**
     * 发表评论
     *
     * @param loginName  当前用户账号
     * @param nickName   昵称
     * @param businessId 动态id
     * @param type       类型
     * @param content    评论内容
     * @param l          回调
     */
    public static void add(String loginName, String nickName, String businessId, String type, String content,
                           final Network.OnResponseBaseListener l) {
        // The platformid field is always sent as 1 by this method.
        Network.INSTANCE.load(Api.class)
                .add(loginName, nickName, businessId, type, content, 1)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        l.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                    }
                });
    }

    /**
     * Package-private, so only code in this package can build calls from it. The two POST methods
     * send form-encoded fields, and the GET method sends query parameters.
     */
    interface Api {
        @FormUrlEncoded
        @POST("comment")
        Call<BaseModel> add(@Field("login_name") String loginName,
                            @Field("nick_name") String nick_name,
                            @Field("business_id") String businessId,
                            @Field("type") String type,
                            @Field("content") String content,
                            @Field("platformid") int platformId);

        @FormUrlEncoded
        @POST("delete_my_comment")
        Call<BaseModel> remove(@Field("login_name") String loginName,
                               @Field("comment_id") String commentId,
                               @Field("type") String type);

        /**
         * The annotation strings are the names that go on the wire. Renaming a Java parameter
         * changes nothing sent, but editing a Query or Field string does.
         */
        @GET("comments")
        Call<CommentListModel> list(@Query("business_id") String businessId,
                                    @Query("type") String type,
                                    @Query("page_offset") int pageOffset,
                                    @Query("page_size") int pageSize);

    }
}
