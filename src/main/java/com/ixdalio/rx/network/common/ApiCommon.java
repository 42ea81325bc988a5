/*
 * Sends likes and file uploads through the nested Common service. addVote posts form fields.
 * uploadFile and analytiesUploadFiles both call the same multipart endpoint with login_name and
 * type text parts plus a file part named ufile, but they differ in what they report and in
 * cleanup. uploadFile hands the returned image URL to its listener and deletes the local file
 * after either outcome. analytiesUploadFiles may send no file at all, reports only success or
 * failure, and leaves its file in place. Every listener receives only message text on failure.
 */
package com.ixdalio.rx.network.common;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.callback.RxCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public class ApiCommon {
    /**
     * Package-private, so calls are built only through the wrappers below. upload_file takes its
     * text parts through the PartMap and the file as a separate Part.
     */
    interface Common {

        @Multipart
        @POST("upload_file")
        Call<UploadFileModel> uploadFile(@PartMap() Map<String, RequestBody> map,
                                         @Part MultipartBody.Part file);

        @FormUrlEncoded
        @POST("add_vote")
        Call<BaseModel> addVote(@Field("login_name") String loginName,
                                @Field("business_id") String businessId,
                                @Field("type") String type);
    }


    /**
     * 添加点赞
     *
     * @param loginName  用户名
     * @param businessId 业务id
     * @param type       类型
     * @param l          监听
     */
    public static void addVote(String loginName, String businessId, String type, Network.OnResponseBaseListener l) {
        // Success means RxCallback saw a 200 or 201 reply whose BaseModel status was 0; the model
        // is not passed on.
        Network.INSTANCE.load(Common.class).addVote(loginName, businessId, type)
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
     * 上传图片，结束后删除本地文件
     *
     * @param username   用户名
     * @param fname      类型
     * @param uploadFile 上传文件
     * @param l          回调
     */
    public static void uploadFile(String username, String fname, File uploadFile, Network.OnResponseImageStringListener l) {
        // Each map key becomes the name of a text part, giving login_name and type alongside the
        // file part.
        HashMap<String, RequestBody> stringRequestBodyHashMap = new HashMap<>();
        stringRequestBodyHashMap.put("login_name", RequestBody.create(MultipartBody.FORM, username));
        stringRequestBodyHashMap.put("type", RequestBody.create(MultipartBody.FORM, fname));
        RequestBody fileBody = RequestBody.create(MultipartBody.FORM, uploadFile);
        // uploadFile must be non-null, since getName is called on it directly; the local file name
        // is sent as the upload's filename.
        MultipartBody.Part fileData = MultipartBody.Part.createFormData("ufile", uploadFile.getName(), fileBody);
        Network.INSTANCE.load(Common.class).uploadFile(stringRequestBodyHashMap, fileData)
                .enqueue(new RxCallback<UploadFileModel>() {
                    @Override
                    public void onResponse(UploadFileModel model) {
                        // A reply that passes RxCallback's checks but has no url object is still
                        // reported to the listener as an error.
                        if (model.getUrl() != null) {
                            l.onSuccess(model.getUrl().getImage_url());
                        } else {
                            l.onError("图片上传失败");
                        }
                        // Deletion waits for the callback because the request body reads the file
                        // only while the request is being sent. Failures reach the deletion at 378
                        // instead, so the file is removed on either path.
                        uploadFile.delete();
                        uploadFile.deleteOnExit();
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                        uploadFile.delete();
                        uploadFile.deleteOnExit();
                    }
                });
    }


    public static void analytiesUploadFiles(String loginName, String increaseType, File change, final Network.OnResponseBaseListener l) {
        HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
        requestBodyHashMap.put("login_name", RequestBody.create(MultipartBody.FORM, loginName));
        requestBodyHashMap.put("type", RequestBody.create(MultipartBody.FORM, increaseType));
        MultipartBody.Part fileBody;
        // A null or missing file produces a null part, which Retrofit leaves out, so the request
        // then carries only the two text fields.
        if (change != null && change.exists()) {
            RequestBody file = RequestBody.create(MultipartBody.FORM, change);
            fileBody = MultipartBody.Part.createFormData("ufile", change.getName(), file);
        } else {
            fileBody = null;
        }
        Network.INSTANCE.load(Common.class).uploadFile(requestBodyHashMap, fileBody)
                .enqueue(new RxCallback<UploadFileModel>() {
                    @Override
                    public void onResponse(UploadFileModel uploadFileModel) {
                        // Only the presence of a url object is checked; its contents are not
                        // passed on, and the file is not deleted here.
                        if (uploadFileModel.getUrl() != null) {
                            l.onSuccess();
                        } else {
                            l.onError("上传失败");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        l.onError(message);
                    }
                });
    }
}
