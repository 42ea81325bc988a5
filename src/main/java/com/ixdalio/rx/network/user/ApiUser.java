/*
 * Wraps the user-account and personal-list endpoints of a Retrofit service in static helpers that
 * take plain arguments and report back through Network listener callbacks. Each helper gets the
 * nested Api interface from Network.INSTANCE.load, enqueues the call with an RxCallback, and in
 * the callback either unwraps the model (user info or a list) or turns the failure into a listener
 * call. Most helpers pass SPECIAL_URL to load; platformIds and the three paged list calls use the
 * one-argument form. Several public methods are thin wrappers that fill in empty strings and
 * funnel into the private updateInfo or saveCourseCategories.
 */
package com.ixdalio.rx.network.user;

import android.content.Context;
import android.text.TextUtils;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.Util;
import com.ixdalio.rx.network.callback.RxCallback;
import com.ixdalio.rx.network.common.Comment;
import com.ixdalio.rx.network.common.CommentModel;
import com.ixdalio.rx.network.course.CourseCategoryModel;
import com.ixdalio.rx.network.course.CourseEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Holds no state of its own; every method is static and returns as soon as the call is enqueued,
 * so callers see the outcome only through the listener they pass in.
 */
public class ApiUser {

    /**
     * Hands the whole PlatformIdModel to the listener unchanged. Unlike the user calls below,
     * failures go to onFailure with status and message kept apart, rather than being joined into
     * one onError string.
     */
    public static void platformIds(final Network.OnResponseModelListener<PlatformIdModel> onResponseModelListener) {
        // areaId is always the literal "1"; callers cannot choose another value through this
        // method.
        Network.INSTANCE.load(Api.class).platformIds("1").enqueue(new RxCallback<PlatformIdModel>() {
            @Override
            public void onResponse(PlatformIdModel response) {
                onResponseModelListener.onSuccess(response);
            }

            @Override
            public void onFailure(int status, String message) {
                onResponseModelListener.onFailure(status, message);
            }
        });
    }

    /**
     * Registers an account. The password is hashed here, so callers pass it in plain text; a value
     * that was already hashed would be hashed a second time.
     */
    public static void signUp(final String loginName,
                              final String nickname,
                              final String password,
                              final String sms_code,
                              final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        // All four values travel as URL query parameters of the POST (see Api.signUp), not as a
        // form body.
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .signUp(loginName,
                        nickname,
                        Util.md5(password).toUpperCase(Locale.ENGLISH),
                        sms_code)
                .enqueue(new RxCallback<UserModel>() {

                    // Only the nested user info reaches the listener; the rest of UserModel is
                    // dropped, and whatever getUserInfo returns, null included, is passed on as
                    // is.
                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response.getUserInfo());
                    }

                    // Status and message are joined with one space into a single string, so a
                    // failure with status 500 and message "error" reaches onError as "500 error";
                    // a caller that needs the number must parse it back out.
                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }

    /**
     * Logs in with either a plain or a pre-hashed password and unwraps the returned user info for
     * the listener; id and loginName are forwarded as given.
     */
    public static void signIn(final String id,
                              final String loginName,
                              final String password,
                              final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        // Passwords of 32 characters are taken as already hashed
        String pwd;
        // Worked cases: "secret" (6 characters) is hashed and upper-cased before sending; an empty
        // string is sent empty; any 32-character string is sent unchanged, whether or not it was
        // hashed.
        if (password.length() == 32 || TextUtils.isEmpty(password)) {
            pwd = password;
        } else {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale, which can
            // otherwise change how some letters are upper-cased.
            pwd = Util.md5(password).toUpperCase(Locale.ENGLISH);
        }
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .signIn(id,
                        loginName,
                        pwd)
                .enqueue(new RxCallback<UserModel>() {
                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response.getUserInfo());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);
                    }
                });
    }

    /**
     * This and the four update* helpers below each fill one field and pass empty strings for the
     * rest, so updateInfo sends only that field plus login_name.
     */
    public static void updateNickName(final String loginName,
                                      final String nickName,
                                      final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        updateInfo(loginName, nickName, "", "", "", "", onResponseModelListener);
    }

    public static void updateSignature(final String loginName,
                                       final String signature,
                                       final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        updateInfo(loginName, "", signature, "", "", "", onResponseModelListener);
    }

    public static void updateSex(final String loginName,
                                 final String sex,
                                 final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        updateInfo(loginName, "", "", sex, "", "", onResponseModelListener);
    }

    public static void updateTags(final String loginName,
                                  final String tags,
                                  final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        updateInfo(loginName, "", "", "", tags, "", onResponseModelListener);
    }

    public static void updateAvatar(final String loginName,
                                    final String avatar,
                                    final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        updateInfo(loginName, "", "", "", "", avatar, onResponseModelListener);
    }


    /**
     * Builds a multipart request for update_user. login_name is always included, each other text
     * field only when non-empty, and the avatar as a file part only when a path is given. Because
     * empty values are skipped, these helpers can set a field but never send it blank; updateSex
     * with a non-empty sex, for example, yields exactly two parts, login_name and sex.
     */
    private static void updateInfo(final String loginName,
                                   final String nickName,
                                   final String signature,
                                   final String sex,
                                   final String tags,
                                   final String avatar,
                                   final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        // Each key becomes a part name through @PartMap, and each value is a plain form-data text
        // body.
        Map<String, RequestBody> map = new HashMap<>();
        // Stays null unless an avatar path is given; Retrofit leaves out a null @Part, so no
        // avatar part is sent then.
        MultipartBody.Part part = null;
        // Added without any check, unlike the optional fields below.
        map.put("login_name", RequestBody.create(MultipartBody.FORM, loginName));
        // TextUtils.isEmpty treats both null and "" as empty, so callers may pass either to leave
        // a field out.
        if (!TextUtils.isEmpty(nickName)) {
            map.put("nick_name", RequestBody.create(MultipartBody.FORM, nickName));
        }
        if (!TextUtils.isEmpty(signature)) {
            map.put("signature", RequestBody.create(MultipartBody.FORM, signature));
        }
        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", RequestBody.create(MultipartBody.FORM, sex));
        }
        if (!TextUtils.isEmpty(tags)) {
            map.put("tags", RequestBody.create(MultipartBody.FORM, tags));
        }
        if (!TextUtils.isEmpty(avatar)) {
            // avatar is a local file path. OkHttp reads the file only when the request body is
            // written, so a missing or unreadable file shows up during the enqueued call, not as
            // an exception at this point.
            File file = new File(avatar);
            // The file content is tagged with the multipart/form-data media type, and the part
            // carries the file's own name as its filename.
            RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
            part = MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);
        }
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .updateInfo(map, part)
                .enqueue(new RxCallback<UserModel>() {
                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response.getUserInfo());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);
                    }
                });
    }

    /**
     * Hashes both the old and the new password the same way signUp does. There is no 32-character
     * shortcut as in signIn, so both must be given in plain text.
     */
    public static void updatePassword(final String loginName,
                                      final String oldPass,
                                      final String newPass,
                                      final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .updatePassword(loginName,
                        Util.md5(oldPass).toUpperCase(Locale.ENGLISH),
                        Util.md5(newPass).toUpperCase(Locale.ENGLISH))
                .enqueue(new RxCallback<UserModel>() {
                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response.getUserInfo());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);
                    }
                });
    }

    /**
     * platformId and loginName are forwarded as given; on success the listener gets the user info
     * from the response.
     */
    public static void updatePlatform(final String loginName,
                                      final String platformId,
                                      final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .updatePlatform(loginName, platformId)
                .enqueue(new RxCallback<UserModel>() {
                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response.getUserInfo());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }

    /**
     * Unlike the other user calls, passes the whole UserModel to the listener rather than only its
     * user info.
     */
    public static void info(final String loginName, final Network.OnResponseModelListener<UserModel> onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .info(loginName)
                .enqueue(new RxCallback<UserModel>() {
                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);
                    }
                });
    }

    /**
     * Fetches one page of the user's courses. pageIndex goes out as page_offset with no
     * conversion, page_size is fixed at 10, and goodsType is always the constant shown; only the
     * list from MineCourseModel reaches the listener.
     */
    public static void myCourse(final String loginName, int pageIndex, final Network.OnResponseListListener<CourseEntity> onResponseModelListener) {
        // Uses the one-argument load without SPECIAL_URL, as do myFavorCourses and
        // myTopicComments.
        Network.INSTANCE.load(Api.class)
                .myCourses(loginName, "016003", pageIndex, 10)
                .enqueue(new RxCallback<MineCourseModel>() {
                    @Override
                    public void onResponse(MineCourseModel response) {
                        onResponseModelListener.onSuccess(response.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);
                    }
                });
    }

    /**
     * Same paging as myCourse (pageIndex as page_offset, page_size 10), but with no goodsType
     * parameter.
     */
    public static void myFavorCourses(final String loginName, int pageIndex, final Network.OnResponseListListener<CourseEntity> onResponseModelListener) {
        Network.INSTANCE.load(Api.class)
                .myFavorCourses(loginName, pageIndex, 10)
                .enqueue(new RxCallback<MineCourseModel>() {
                    @Override
                    public void onResponse(MineCourseModel response) {
                        onResponseModelListener.onSuccess(response.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);
                    }
                });
    }

    /**
     * Pages the user's topic comments the same way and passes on only CommentModel's list.
     */
    public static void myTopicComments(final String loginName, int pageIndex, final Network.OnResponseListListener<Comment> onResponseModelListener) {
        Network.INSTANCE.load(Api.class)
                .myTopicComments(loginName, pageIndex, 10)
                .enqueue(new RxCallback<CommentModel>() {
                    @Override
                    public void onResponse(CommentModel response) {
                        onResponseModelListener.onSuccess(response.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);
                    }
                });
    }

    /**
     * Sends the request through Api.clockIn; the BaseModel body is discarded and the listener gets
     * a bare onSuccess with no payload.
     */
    public static void blockIn(final String loginName, final Network.OnResponseBaseListener onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .clockIn(loginName)
                .enqueue(new RxCallback<BaseModel>() {

                    @Override
                    public void onResponse(BaseModel response) {
                        onResponseModelListener.onSuccess();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }


    /**
     * Links a mobile number using an SMS code; the request has the same shape as updateMobile but
     * goes to bind_mobile.
     */
    public static void bindMobile(final String loginName,
                                  final String mobile,
                                  final String sms_code,
                                  final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .bindMobile(loginName,
                        mobile,
                        sms_code)
                .enqueue(new RxCallback<UserModel>() {

                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response.getUserInfo());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }

    /**
     * Differs from bindMobile only in posting to update_mobile.
     */
    public static void updateMobile(final String loginName,
                                    final String mobile,
                                    final String sms_code,
                                    final Network.OnResponseModelListener<UserModel.UserInfoModel> onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .updateMobile(loginName,
                        mobile,
                        sms_code)
                .enqueue(new RxCallback<UserModel>() {

                    @Override
                    public void onResponse(UserModel response) {
                        onResponseModelListener.onSuccess(response.getUserInfo());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }

    /**
     * The context is used only to get the device id through Util.getDeviceId; the category list is
     * unwrapped for the listener.
     */
    public static void courseCategories(final Context context, final Network.OnResponseListListener<CourseCategoryModel.ListModel> onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .courseCategories(Util.getDeviceId(context))
                .enqueue(new RxCallback<CourseCategoryModel>() {

                    @Override
                    public void onResponse(CourseCategoryModel response) {
                        onResponseModelListener.onSuccess(response.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }

    /**
     * Takes no parameters; the response shares CourseCategoryModel with courseCategories, so the
     * listener receives the same list item type.
     */
    public static void titleList(final Network.OnResponseListListener<CourseCategoryModel.ListModel> onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .titleList()
                .enqueue(new RxCallback<CourseCategoryModel>() {

                    @Override
                    public void onResponse(CourseCategoryModel response) {
                        onResponseModelListener.onSuccess(response.getList());
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }

    /**
     * Saves a title choice: titleId is sent and categories is sent empty.
     */
    public static void saveUserTitle(final Context context,
                                     final String deviceId,
                                     final String titleId,
                                     final Network.OnResponseBaseListener onResponseModelListener) {
        saveCourseCategories(context, deviceId, titleId, "", onResponseModelListener);
    }

    /**
     * Saves categories with titleId sent empty.
     */
    public static void saveUserCourseCategories(final Context context,
                                                final String deviceId,
                                                final String categories,
                                                final Network.OnResponseBaseListener onResponseModelListener) {
        saveCourseCategories(context, deviceId, "", categories, onResponseModelListener);
    }

    /**
     * Both titleId and categories are posted every time, the unused one as an empty string,
     * because Retrofit skips only null form fields, not empty ones.
     */
    private static void saveCourseCategories(final Context context,
                                             final String deviceId,
                                             final String titleId,
                                             final String categories,
                                             final Network.OnResponseBaseListener onResponseModelListener) {
        // The deviceId argument is not used; the posted deviceId always comes from
        // Util.getDeviceId(context).
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .saveCourseCategories(Util.getDeviceId(context), titleId, categories)
                .enqueue(new RxCallback<BaseModel>() {

                    @Override
                    public void onResponse(BaseModel response) {
                        onResponseModelListener.onSuccess();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        onResponseModelListener.onError(status + " " + message);

                    }
                });
    }

    /**
     * Checks an SMS code for a mobile number and type, each forwarded as given. Unlike most calls
     * here, it reads the status in the response body and accepts a null listener.
     */
    public static void verificationCode(final String smsCode,
                                        final String mobile,
                                        final String type, final Network.OnResponseBaseListener onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .verificationCode(smsCode, mobile, type)
                .enqueue(new RxCallback<BaseModel>() {

                    @Override
                    public void onResponse(BaseModel response) {
                        // With a null listener the result is dropped, here and in onFailure below.
                        if (onResponseModelListener == null) return;
                        // Only status 0 counts as success; any other status goes to onFailure
                        // along with the body's message, so a body with status 1 reaches the
                        // listener as onFailure(1, message).
                        if (response.getStatus() == 0) {
                            onResponseModelListener.onSuccess();
                        } else {
                            onResponseModelListener.onFailure(response.getStatus(), response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        if (onResponseModelListener == null) return;
                        onResponseModelListener.onFailure(status, message);
                    }
                });
    }

    /**
     * Posts newPassword exactly as passed, with no hashing here, and judges the result by the
     * body's status in the same way as verificationCode, again allowing a null listener.
     */
    public static void resetPassword(final String newPassword,
                                     final String mobile,
                                     final Network.OnResponseBaseListener onResponseModelListener) {
        Network.INSTANCE.load(Api.class, SPECIAL_URL)
                .resetPassword(newPassword, mobile)
                .enqueue(new RxCallback<BaseModel>() {

                    @Override
                    public void onResponse(BaseModel response) {
                        if (onResponseModelListener == null) return;

                        if (response.getStatus() == 0) {
                            onResponseModelListener.onSuccess();
                        } else {
                            onResponseModelListener.onFailure(response.getStatus(), response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        if (onResponseModelListener == null) return;
                        onResponseModelListener.onFailure(status, message);
                    }
                });
    }

    interface Api {
        @GET("my_courses")
        Call<MineCourseModel> myCourses(@Query("login_name") String loginName,
                                        @Query("goodsType") String goodsType,
                                        @Query("page_offset") int pageOffset,
                                        @Query("page_size") int count);

        @GET("my_favor_course")
        Call<MineCourseModel> myFavorCourses(@Query("login_name") String loginName,
                                             @Query("page_offset") int pageOffset,
                                             @Query("page_size") int count);

        @GET("my_info")
        Call<UserModel> info(@Query("login_name") String loginName);

        @GET("my_topic_comments")
        Call<CommentModel> myTopicComments(@Query("login_name") String loginName,
                                           @Query("page_offset") int pageOffset,
                                           @Query("page_size") int count);

        @FormUrlEncoded
        @POST("clock_in")
        Call<BaseModel> clockIn(@Field("login_name") String loginName);

        @FormUrlEncoded
        @POST("update_mobile")
        Call<UserModel> updateMobile(@Field("login_name") String loginName,
                                     @Field("mobile") String mobile,
                                     @Field("sms_code") String sms_code);

        @FormUrlEncoded
        @POST("bind_mobile")
        Call<UserModel> bindMobile(@Field("login_name") String loginName,
                                   @Field("mobile") String mobile,
                                   @Field("sms_code") String sms_code);

        @GET("courseCategories")
        Call<CourseCategoryModel> courseCategories(@Query("deviceId") String deviceId);

        @GET("titleList")
        Call<CourseCategoryModel> titleList();

        @FormUrlEncoded
        @POST("sign_in")
        Call<UserModel> signIn(@Field("id") String id,
                               @Field("login_name") String loginName,
                               @Field("password") String password);

        @POST("sign_up")
        Call<UserModel> signUp(@Query("login_name") String loginName,
                               @Query("nick_name") String nickName,
                               @Query("password") String password,
                               @Query("sms_code") String sms_code);

        @FormUrlEncoded
        @POST("change_password")
        Call<UserModel> updatePassword(@Field("login_name") String loginName,
                                       @Field("old_pass") String oldPass,
                                       @Field("new_pass") String newPass);

        @FormUrlEncoded
        @POST("switch_platform")
        Call<UserModel> updatePlatform(@Field("login_name") String loginName,
                                       @Field("platform_id") String platformId);

        @Multipart
        @POST("update_user")
        Call<UserModel> updateInfo(@PartMap Map<String, RequestBody> options,
                                   @Part MultipartBody.Part avatar);

        @GET("webPlatformList")
        Call<PlatformIdModel> platformIds(@Query("areaId") String areaId);

        @FormUrlEncoded
        @POST("saveCourseCategories")
        Call<BaseModel> saveCourseCategories(@Field("deviceId") String deviceId,
                                             @Field("titleId") String titleId,
                                             @Field("categories") String categories);

        @FormUrlEncoded
        @POST("verifySmsCode")
        Call<BaseModel> verificationCode(@Field("smsCode") String smsCode,
                                         @Field("mobile") String mobile,
                                         @Field("type") String type);

        @FormUrlEncoded
        @POST("resetPassword")
        Call<BaseModel> resetPassword(@Field("newPassword") String newPassword,
                                      @Field("mobile") String mobile);
    }

    /**
     * Base URL that most calls pass to load. Retrofit requires a base URL to end in a slash, and
     * the relative endpoint paths are appended after it.
     */
    private static final String SPECIAL_URL = "https://api.example/user/";

}
