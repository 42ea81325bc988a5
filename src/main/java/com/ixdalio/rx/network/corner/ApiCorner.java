/*
 * Wraps three corner endpoints: fetching the module list, posting a new topic and sharing existing
 * content into a corner. Each static method builds its call from CornerInterface through
 * Network.INSTANCE, enqueues it asynchronously, and forwards RxCallback's hooks to the caller's
 * listener. The two posting methods only signal success or failure. On failure, all three pass
 * only the message text and drop the code.
 */
package com.ixdalio.rx.network.corner;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.callback.RxCallback;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiCorner {

    /**
     * Public, unlike the service interfaces in the comment and common packages, so code outside
     * this package can also build calls from it directly. The cornea_id parameters are sent under
     * the form field corner_id.
     */
    public interface CornerInterface {

        /**
         * 角处模块列表
         * @param loginName      当前用户登录名
         */
        @GET("corner_module")
        Call<CornerModuleModel> cornerModule(
                @Query("login_name") String loginName);

        /**
         * 分享到（发布到）圈子
         * @param loginName      当前用户登录名
         * @param content        发表内容
         * @param cornea_id      圈子id
         * @param source         动态来源
         * @param business_id    业务id
         */
        @FormUrlEncoded
        @POST("share_to_topic")
        Call<BaseModel> shareToTopic(
                @Field("login_name") String loginName,
                @Field("content") String content,
                @Field("corner_id") String cornea_id,
                @Field("source") String source,
                @Field("business_id") String business_id);

        /**
         * 添加动态
         * @param loginName      当前用户登录名
         * @param content        发表内容
         * @param cornea_id      圈子id
         * @param images         图片地址
         */
        @FormUrlEncoded
        @POST("add_topic")
        Call<BaseModel> addTopic(
                @Field("login_name") String loginName,
                @Field("content") String content,
                @Field("corner_id") String cornea_id,
                @Field("images") String images);
    }

    /**
     * 添加动态
     * @param loginName      当前用户登录名
     * @param content        发表内容
     * @param cornea_id      圈子id
     * @param images         图片地址
     */
    public static void addTopic(String loginName, String content, String cornea_id, String images,
                                final Network.OnResponseBaseListener l) {
        // images is sent as a single form string, in whatever format the caller builds it; nothing
        // here splits or checks it.
        Network.INSTANCE.load(CornerInterface.class)
                .addTopic(loginName,content,cornea_id,images)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel baseModel) {
                        // The returned BaseModel is ignored; reaching this point already means
                        // RxCallback accepted the reply.
                        l.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                    }
                });
    }

    /**
     * 分享到（发布到）圈子
     * @param loginName      当前用户登录名
     * @param content        发表内容
     * @param cornea_id      圈子id
     * @param source         动态来源
     * @param business_id    业务id
     */
    public static void shareToTopic(String loginName, String content, String cornea_id, String source, String business_id,
                                    final Network.OnResponseBaseListener l) {
        // Sends source and business_id along with the content to share_to_topic. As in addTopic,
        // the reply is not examined beyond RxCallback's own checks.
        Network.INSTANCE.load(CornerInterface.class)
                .shareToTopic(loginName,content,cornea_id,source,business_id)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel baseModel) {
                        l.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                    }
                });
    }

    /**
     * 角处模块列表
     * @param loginName      当前用户登录名
     */
    public static void cornerModule(String loginName, final Network.OnResponseListListener<CornerModuleModel.CornerModule> l) {
        // The login name is the only query parameter.
        Network.INSTANCE.load(CornerInterface.class).cornerModule(loginName)
                .enqueue(new RxCallback<CornerModuleModel>() {
                    @Override
                    public void onResponse(CornerModuleModel baseModel) {
                        // The listener gets whatever getList returns, with no null check or
                        // copying here.
                        l.onSuccess(baseModel.getList());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                    }
                });
    }

}
