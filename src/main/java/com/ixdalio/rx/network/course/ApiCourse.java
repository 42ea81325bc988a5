/*
 * Wraps a Retrofit interface of course endpoints in static helpers that enqueue each call through
 * Network.INSTANCE and turn the response into a listener callback. Each helper builds the service,
 * passes its arguments to the matching interface method, and in an RxCallback unwraps the response
 * model (course, list, module or message) before calling onSuccess. Failures reach either
 * onFailure with code and message, or onError with the message only, depending on the helper. The
 * two category helpers share the static courseCategoryList cache: the plain overload fills it from
 * the first successful fetch, and the overload taking a categoryId reads it to return one branch
 * of the category tree.
 */
package com.ixdalio.rx.network.course;

import android.text.TextUtils;
import android.util.Log;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.BaseResp;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.callback.RxCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class ApiCourse {

    interface Course {
        /**
         * The helper passes the same package id to both package_id and packageId, so the server
         * receives it under both names.
         */
        @GET("course_info")
        Call<CourseInfoModel> info(@Query("login_name") String loginName,
                                   @Query("course_id") String courseId,
                                   @Query("package_id") String packageId,
                                   @Query("packageId") String packageIdCopy,
                                   @Query("from") String from
        );

        /**
         * page_size is an int while page_offset is a string; the shown helpers always pass 10 for
         * the size.
         */
        @GET("courses")
        Call<CourseListModel> list(@Query("login_name") String loginName,
                                   @Query("category_id") String categoryId,
                                   @Query("word") String word,
                                   @Query("ispackage") String isPackage,
                                   @Query("sort") String sort,
                                   @Query("price") String price,
                                   @Query("from") String from,
                                   @Query("page_offset") String pageOffset,
                                   @Query("page_size") int pageSize
        );

        /**
         * The parameter named categoryId is sent as module_id.
         */
        @GET("module_course_list")
        Call<CourseListModel> moduleList(@Query("login_name") String loginName,
                                         @Query("module_id") String categoryId,
                                         @Query("page_offset") String pageOffset,
                                         @Query("page_size") int pageSize
        );

        /**
         * Called with an empty category_id and with_sub true, so the whole category tree comes
         * back in one response.
         */
        @GET("course/categories")
        Call<CourseCategoryModel> category(@Query("category_id") String category_id,
                                           @Query("with_sub") boolean with_sub,
                                           @Query("login_name") String loginName
        );

        @GET("tao_course/recommend4user")
        Call<RecommendCourseResponse> homeRecommend(@Query("login_name") String loginName
        );

        /**
         * encoded = true tells Retrofit that the map's keys and values are already URL-encoded, so
         * Retrofit does not encode them and the caller must.
         */
        @GET("related_courses")
        Call<CourseRelatedModule> relatedCourse(@QueryMap(encoded = true) Map<String, String> params
        );

        /**
         * Login, course, section, position and start time travel in the form body, while the
         * package id goes into the URL query under both package_id and packageId.
         */
        @POST("course/saveProgress")
        @FormUrlEncoded
        Call<BaseModel> saveProgress(@Field("login_name") String loginName,
                                     @Field("course_id") String courseId,
                                     @Field("section_id") String sectionId,
                                     @Field("study_location") double study_location,
                                     @Field("startTime") String startTime,
                                     @Query("package_id") String packageId,
                                     @Query("packageId") String packageIdCopy
        );

        @GET("sectionInfo")
        Call<SectionInfoResp> sectionInfo(@Query("courseId") String courseId,
                                          @Query("sectionId") String sectionId
        );

        /**
         * All three form values are strings, including studyTime.
         */
        @POST("course/submitPlayStatus")
        @FormUrlEncoded
        Call<BaseResp> submitPlayStatus(
                @Field("sectionId") String sectionId,
                @Field("packageId") String packageId,
                @Field("studyTime") String studyTime
        );

        @POST("course/addFreeGoods")
        @FormUrlEncoded
        Call<BaseModel> addFreeGoods(@Field("login_name") String login_name,
                                     @Field("course_id") String course_id);
    }

    /**
     * Cached category tree, static and shared by both category overloads. It stays null until the
     * first successful fetch and is reused only while non-empty, so an empty server result leads
     * to a fresh request on the next call.
     */
    public static List<CourseCategoryModel.ListModel> courseCategoryList;

    /**
     * Fetches one course's detail and hands the listener the inner CourseModel rather than the
     * whole response; failures keep their code through onFailure.
     */
    public static void info(String loginName,
                            String courseId,
                            String packageId,
                            String from,
                            final Network.OnResponseModelListener<CourseInfoModel.CourseModel> listener
    ) {
        // Retrofit leaves out a @Query whose value is null, so a null or empty from is turned into
        // "" and the from parameter is still sent, with an empty value.
        if (TextUtils.isEmpty(from)) from = "";
        Network.INSTANCE.load(Course.class)
                .info(loginName, courseId, packageId, packageId, from)
                .enqueue(new RxCallback<CourseInfoModel>() {
                    @Override
                    public void onResponse(CourseInfoModel data) {
                        listener.onSuccess(data.getCourse());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }
                });
    }

    /**
     * Requests one page of courses with the filters held in parameter; the page size is fixed at
     * 10 and the offset comes from getPageOffset(). On failure only the message reaches the
     * listener through onError, and the code is dropped.
     */
    public static void list(RequestCourseListQueryParameter parameter,
                            final Network.OnResponseListListener<CourseListModel.ListModel> listener
    ) {
        Network.INSTANCE.load(Course.class)
                .list(
                        parameter.getLoginName(),
                        parameter.getCategoryId(),
                        parameter.getWord(),
                        parameter.getIsPackage(),
                        parameter.getSort(),
                        parameter.getPrice(),
                        parameter.getFrom(),
                        parameter.getPageOffset(),
                        10
                ).enqueue(new RxCallback<CourseListModel>() {
            @Override
            public void onResponse(CourseListModel data) {
                listener.onSuccess(data.getList());
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * Returns the category tree from the static cache when it holds at least one entry, otherwise
     * with one network fetch whose result replaces the cache before the listener runs. The cached
     * path calls onSuccess at once on the caller's thread; the fetched path calls it later, when
     * the enqueued call completes.
     */
    public static void category(String loginName, final Network.OnResponseListListener<CourseCategoryModel.ListModel> listener) {
        if (courseCategoryList != null && !courseCategoryList.isEmpty()) {
            listener.onSuccess(courseCategoryList);
        } else {
            Network.INSTANCE.load(Course.class)
                    .category("", true, loginName)
                    .enqueue(new RxCallback<CourseCategoryModel>() {
                        @Override
                        public void onResponse(CourseCategoryModel data) {
                            // The cache is written before the listener runs, so the categoryId
                            // overload, which reads courseCategoryList inside this callback, sees
                            // the fresh data.
                            courseCategoryList = data.getList();
                            listener.onSuccess(courseCategoryList);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            listener.onError(message);
                        }
                    });
        }
    }

    /**
     * Depth-first search for the node whose id equals categoryId, returning that node's child
     * list. On a miss it recurses into the node's children and stops at the first non-empty
     * result, otherwise it tries the next sibling. Example: top level [A], A has children [B, E],
     * B has children [C, D]; searching B misses A, recurses into [B, E], matches B and returns [C,
     * D], which is non-empty, so A's loop stops. categoryId must be non-null because equals is
     * called on it.
     */
    private static List<CourseCategoryModel.ListModel> findSubcategoryById(final String categoryId,
                                                                           List<CourseCategoryModel.ListModel> list) {
        List<CourseCategoryModel.ListModel> listModel = null;
        // A null or empty level returns null, which the caller's loop treats as a miss before
        // moving on.
        if (list == null || list.isEmpty()) {
            return listModel;
        }
        // listModel is overwritten on every pass, so a search that finds nothing, or finds only a
        // node with no children, ends with null or an empty list. A parent level treats an empty
        // result as a miss and continues with the next sibling.
        for (CourseCategoryModel.ListModel modelModel : list) {
            if (categoryId.equals(modelModel.getId())) {
                listModel = modelModel.getList();
                break;
            } else {
                listModel = findSubcategoryById(categoryId, modelModel.getList());
                if (listModel != null && !listModel.isEmpty()) {
                    break;
                }
            }
        }
        return listModel;
    }

    /**
     * Returns the children of the category with the given id, or the whole tree when categoryId is
     * empty. It goes through the caching overload, then ignores the list it is handed and reads
     * the static cache, which that overload has already filled. An id that matches nothing yields
     * null or an empty list.
     */
    public static void category(String loginName, final String categoryId,
                                final Network.OnResponseListListener<CourseCategoryModel.ListModel> listener) {
        category(loginName, new Network.OnResponseListListener<CourseCategoryModel.ListModel>() {
            @Override
            public void onSuccess(List<? extends CourseCategoryModel.ListModel> list) {
                // When the cache is null or empty, no search runs and the listener receives
                // courseCategoryList as it stands, which may be null.
                if (courseCategoryList != null && !courseCategoryList.isEmpty() && !TextUtils.isEmpty(categoryId)) {
                    listener.onSuccess(findSubcategoryById(categoryId, courseCategoryList));
                } else {
                    listener.onSuccess(courseCategoryList);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * Same paging as list, with the size fixed at 10. Only the login name, the category id (sent
     * as module_id) and the offset are taken from parameter.
     */
    public static void moduleList(RequestCourseListQueryParameter parameter,
                                  final Network.OnResponseListListener<CourseListModel.ListModel> listener
    ) {
        Network.INSTANCE.load(Course.class)
                .moduleList(parameter.getLoginName(), parameter.getCategoryId(), parameter.getPageOffset(),
                        10)
                .enqueue(new RxCallback<CourseListModel>() {
                    @Override
                    public void onResponse(CourseListModel data) {
                        listener.onSuccess(data.getList());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(message);
                    }
                });
    }

    /**
     * Unwraps the recommendation response to its module object; failures pass only the message.
     */
    public static void homeRecommend(String loginName,
                                     final Network.OnResponseModelListener<RecommendCourseModel> listener
    ) {
        Network.INSTANCE.load(Course.class)
                .homeRecommend(loginName)
                .enqueue(new RxCallback<RecommendCourseResponse>() {
                    @Override
                    public void onResponse(RecommendCourseResponse data) {
                        listener.onSuccess(data.getModule());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(message);
                    }
                });
    }

    /**
     * Sends the caller's map as query parameters as given. The interface marks them encoded, so
     * values must already be URL-encoded. The listener receives the response's course list.
     */
    public static void relatedCourse(HashMap<String, String> queryParameter,
                                     final Network.OnResponseListListener<CourseEntity> listener
    ) {
        Network.INSTANCE.load(Course.class)
                .relatedCourse(queryParameter)
                .enqueue(new RxCallback<CourseRelatedModule>() {
                    @Override
                    public void onResponse(CourseRelatedModule data) {
                        listener.onSuccess(data.getList());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(message);
                    }
                });
    }

    /**
     * Reports the play position in seconds for a section, sent as a double form field. Success
     * carries no data; failures keep their code through onFailure.
     */
    public static void saveProgress(String loginName,
                                    String courseId, String sectionId, String packageId, double seconds, String startTime,
                                    final Network.OnResponseBaseListener listener
    ) {
        Network.INSTANCE.load(Course.class)
                .saveProgress(loginName, courseId, sectionId, seconds, startTime, packageId,
                        packageId)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel data) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }
                });
    }

    /**
     * Adds a free course for the user and passes the server's message string to onSuccess. Each
     * argument is written to the debug log under the tag TAG before the request.
     */
    public static void addFreeGoods(String loginName, String login0, String courseId,
                                    final Network.OnResponseStringListener listener
    ) {
        Log.d("TAG", "addFreeGoods: " + loginName);
        Log.d("TAG", "addFreeGoods: " + login0);
        Log.d("TAG", "addFreeGoods: " + courseId);
        Network.INSTANCE.load(Course.class)
                .addFreeGoods(loginName, courseId)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel data) {
                        listener.onSuccess(data.getMessage());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }
                });
    }

    /**
     * Builds the service through createApi with an explicit base URL instead of load, then returns
     * the section info object from the response.
     */
    public static void sectionInfo(String courseId, String sectionId,
                                   final Network.OnResponseModelListener<SectionInfoModel> listener
    ) {
        Network.INSTANCE.createApi(Course.class, "https://api.example/")
                .sectionInfo(courseId, sectionId)
                .enqueue(new RxCallback<SectionInfoResp>() {
                    @Override
                    public void onResponse(SectionInfoResp data) {
                        listener.onSuccess(data.getSectionInfo());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }
                });
    }

    /**
     * 提交播放状态
     */
    public static void submitPlayStatus(
            String login_name,
            String section_id,
            String duration, Network.OnResponseBaseListener listener
    ) {
        // Like sectionInfo, builds the service through createApi with an explicit base URL.
        // Success carries no data and failures keep their code.
        Network.INSTANCE.createApi(Course.class, "https://api.example/")
                .submitPlayStatus(login_name, section_id, duration)
                .enqueue(new RxCallback<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp data) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }
                });
    }
}
