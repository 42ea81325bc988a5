/*
 * Wraps the app-level HTTP endpoints, such as SMS and image verification codes, config sync,
 * remote configs, favorites and share records, as static methods with callbacks. Each method
 * builds the Retrofit interface through Network.INSTANCE.load and enqueues the call
 * asynchronously. The RxCallback that comes back unwraps the parsed model and passes only the part
 * a caller needs to its listener. The code, sync and image methods target SPECIAL_URL, and the
 * rest use Network's default base URL.
 */
package com.ixdalio.rx.network.app;

import android.content.Context;
import android.os.Build;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.Util;
import com.ixdalio.rx.network.callback.RxCallback;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiApp {

    /**
     * Base URL for the sms_code, sync_config and verification_code endpoints; the other calls here
     * go to the default base set up by Network.
     */
    private static final String SPECIAL_URL = "https://api.service.example/app/";

    interface Api {
        /**
         * Requests an SMS code, and the parsed reply carries the code string that smsCode hands to
         * its listener.
         */
        @GET("sms_code")
        Call<SmsCodeModel> smsCode(@Query("login_name") String loginName,
                                   @Query("identity_code") String identityCode,
                                   @Query("type") String type);

        /**
         * 同步配置项
         */
        @FormUrlEncoded
        @POST("sync_config")
        Call<SyncConfigModel> syncConfig(@Field("login_name") String loginName,
                                         @Field("did") String did,
                                         @Field("os") String os,
                                         @Field("model") String model,
                                         @Field("build") int build,
                                         @Field("source") String source,
                                         @Field("geo") String geo,
                                         @Field("apps") String apps,
                                         @Field("bd_channel_id") String bdChannelId,
                                         @Field("bd_user_id") String bdUserId);

        /**
         * Takes no parameters and returns the list of app configs wrapped in AppConfigsModel.
         */
        @GET("getConfigs")
        Call<AppConfigsModel> getAppConfigs();

        /**
         * 添加收藏
         *
         * @param loginName  用户名
         * @param businessId 收藏对象ID
         * @param type       收藏对象类型
         */
        @FormUrlEncoded
        @POST("favor")
        Call<BaseModel> addFavor(@Field("login_name") String loginName, @Field("business_id") String businessId,
                                 @Field("type") String type);

        /**
         * 取消收藏
         *
         * @param loginName  用户名
         * @param businessId 收藏对象ID
         * @param type       收藏对象类型
         */
        @FormUrlEncoded
        @POST("unfavor")
        Call<BaseModel> removeFavor(@Field("login_name") String loginName, @Field("business_id") String businessId,
                                    @Field("type") String type);

        /**
         * 记录分享
         *
         * @param loginName  用户名
         * @param platform   分享平台
         * @param businessId 分享对象ID
         * @param type       分享类型
         */
        @FormUrlEncoded
        @POST("add_share")
        Call<BaseModel> addShare(@Field("login_name") String loginName, @Field("business_id") String businessId,
                                 @Field("type") String type, @Field("platform") String platform);

        /**
         * 图形验证码
         *
         * @param loginName 用户名
         * @param type      类型：login
         */
        @GET("verification_code")
        Call<ImageCodeModel> imageCode(@Query("login_name") String loginName,
                                       @Query("type") String type);
    }


    /**
     * 获取短信验证码
     */
    public static void smsCode(String loginName, String identityCode, String type, final Network.OnResponseStringListener listener) {
        // A null code from the server is turned into an empty string, so onSuccess never receives
        // null.
        Network.INSTANCE.load(Api.class, SPECIAL_URL).smsCode(loginName, identityCode, type).enqueue(new RxCallback<SmsCodeModel>() {
            @Override
            public void onResponse(SmsCodeModel model) {
                listener.onSuccess(model.getCode() == null ? "" : model.getCode());
            }

            // RxCallback gives either the parsed model or a failure code with a message; these
            // listeners receive only the message.
            @Override
            public void onFailure(int failureCode, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * 同步配置项
     */
    public static void syncConfig(Context context, String loginName, int build, String source, String bdChannelId, String bdUserId, final Network.OnResponseModel2Listener<Token, LatestVersion> listener) {
        // Device fields are filled in here rather than by the caller: the device id, the OS as
        // "android " plus the release, such as "android 13", the device model, and the
        // installed-app list from Util.
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .syncConfig(loginName,
                        Util.getDeviceId(context),
                        "android " + Build.VERSION.RELEASE,
                        Build.MODEL,
                        build,
                        source,
                        "",
                        Util.getInstalledApp(context), bdChannelId, bdUserId)
                .enqueue(new RxCallback<SyncConfigModel>() {
                    @Override
                    public void onResponse(SyncConfigModel model) {
                        // The token and the upgrade info are delivered as two separate values, so
                        // the caller never sees the wrapper model.
                        listener.onSuccess(model.getToken(), model.getVersion());
                    }

                    @Override
                    public void onFailure(int failureCode, String message) {
                        listener.onError(message);
                    }
                });
    }

    public static void getAppConfigs(final Network.OnResponseListListener<AppConfig> listener) {
        // This is the only call in the class that passes the failure code on to its listener as
        // well as the message.
        Network.INSTANCE.load(Api.class).getAppConfigs().enqueue(new RxCallback<AppConfigsModel>() {
            @Override
            public void onResponse(AppConfigsModel appConfigsModel) {
                listener.onSuccess(appConfigsModel.getList());
            }

            @Override
            public void onFailure(int failureCode, String message) {
                listener.onFailure(failureCode, message);
            }
        });
    }

    /**
     * 添加收藏
     *
     * @param loginName  用户名
     * @param businessId 收藏对象ID
     */
    public static void addFavor(String loginName, String businessId, String type, final Network.OnResponseBaseListener listener) {
        // The response body is not read, so any response that reaches onResponse counts as
        // success.
        Network.INSTANCE.load(Api.class).addFavor(loginName, businessId, type).enqueue(new RxCallback<BaseModel>() {
            @Override
            public void onResponse(BaseModel baseModel) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int failureCode, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param loginName  用户名
     * @param businessId 收藏对象ID
     */
    public static void removeFavor(String loginName, String businessId, String type, final Network.OnResponseBaseListener listener) {
        // Mirrors addFavor with the unfavor endpoint, and the response body is likewise ignored.
        Network.INSTANCE.load(Api.class).removeFavor(loginName, businessId, type).enqueue(new RxCallback<BaseModel>() {
            @Override
            public void onResponse(BaseModel baseModel) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int failureCode, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * 记录分享
     *
     * @param loginName  用户名
     * @param platform   分享平台
     * @param businessId 分享对象ID
     * @param type       分享类型
     */
    public static void addShare(String loginName, String businessId, String type, String platform, final Network.OnResponseBaseListener listener) {
        // Arguments follow the order declared on Api.addShare, so the platform goes last even
        // though it comes first among this method's Javadoc parameters.
        Network.INSTANCE.load(Api.class).addShare(loginName, businessId, type, platform).enqueue(new RxCallback<BaseModel>() {
            @Override
            public void onResponse(BaseModel model) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int failureCode, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * 获取图形验证码
     */
    public static void imageCode(String loginName, String type, final Network.OnResponseModelListener<ImageCodeModel.VCode> listener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL).imageCode(loginName, type).enqueue(new RxCallback<ImageCodeModel>() {
            @Override
            public void onResponse(ImageCodeModel imageCodeModel) {
                // The listener gets only the inner VCode object and not the ImageCodeModel
                // wrapper.
                listener.onSuccess(imageCodeModel.getV_code());
            }

            @Override
            public void onFailure(int failureCode, String message) {
                listener.onError(message);
            }
        });
    }

}
