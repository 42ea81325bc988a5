/*
 * Wraps the order and payment endpoints behind static methods that take plain arguments and a
 * listener. Each method builds a call through Network.INSTANCE.load with the Order interface and
 * SPECIAL_URL, then enqueues it. On success it passes the listener one part of the response model
 * or a bare success signal. Every failure reaches the listener as one string of code and message.
 * Where an endpoint takes an os value the methods fix it to "android", and the two public pay info
 * methods differ only in the pay type they fix.
 */
package com.ixdalio.rx.network.order;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.Network.OnResponseBaseListener;
import com.ixdalio.rx.network.Network.OnResponseListListener;
import com.ixdalio.rx.network.Network.OnResponseModelListener;
import com.ixdalio.rx.network.Network.OnResponseStringListener;
import com.ixdalio.rx.network.callback.RxCallback;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 支付
 */
public class ApiOrder {

    /**
     * Base URL for every Order call in this class. Retrofit resolves relative paths against it, so
     * with the trailing slash get_pay_info is appended after payment/, while without it
     * get_pay_info would replace the payment segment.
     */
    private static final String SPECIAL_URL = "https://pay.example/payment/";

    interface Order {

        //user order
        @GET("order_list")
        Call<OrderListModel> userList(@Query("login_name") String loginName,
                                      @Query("order_status") int orderStatus,
                                      @Query("os") String os,
                                      @Query("page_offset") int pageOffset,
                                      @Query("page_size") int pageSize);

        /**
         * cancel_order takes login name, order id and type as form fields, and cancelOrder below
         * passes type through unchanged.
         */
        @FormUrlEncoded
        @POST("cancel_order")
        Call<BaseModel> cancelOrder(@Field("login_name") String loginName,
                                    @Field("order_id") String orderId,
                                    @Field("type") String type);

        //create course order
        @FormUrlEncoded
        @POST("add_course_order")
        Call<AddCourseOrderModel> addCourseOrder(@Field("login_name") String loginName,
                                                 @Field("id") String courseId,
                                                 @Field("os") String os);

        //create plan order
        @FormUrlEncoded
        @POST("create_plan_order")
        Call<AddPlanOrderModel> addPlanOrder(@Field("login_name") String loginName,
                                             @Field("plan_id") String planId);

        //create plan order

        @FormUrlEncoded
        @POST("select_course")
        Call<AddPlanOrderModel> addPlanCourseOrder(@Field("login_name") String loginName,
                                                   @Query("platform_id") String platformId,
                                                   @Field("plan_id") String planId,
                                                   @Field("course_id") String courseId);

        //card pay
        @FormUrlEncoded
        @POST("card_pay")
        Call<BaseModel> cardPay(@Field("login_name") String loginName,
                                @Field("plan_id") String planId,
                                @Field("card_no") String cardNo,
                                @Field("card_pass") String cardPass);

        //get pay info
        @GET("get_pay_info")
        Call<PayInfoModel> payInfo(@Query("login_name") String loginName,
                                   @Query("order_id") String orderId,
                                   @Query("os") String os,
                                   @Query("platform_id") String platformId,
                                   @Query("pay_type") String payType);
    }

    /**
     * Same request as aliPayInfo, except that pay_type is fixed to "weixin".
     */
    public static void weChatPayInfo(String loginName,
                                     String orderId,
                                     String platformId,
                                     final OnResponseStringListener listener) {
        payInfo(loginName, orderId, platformId, "weixin", listener);
    }

    public static void aliPayInfo(String loginName,
                                  String orderId,
                                  String platformId,
                                  final OnResponseStringListener listener) {
        payInfo(loginName, orderId, platformId, "alipay", listener);
    }

    /**
     * Shared path for both pay info methods: sends a GET to get_pay_info with os fixed to
     * "android" and the given pay type, then hands the listener only the pay_info string from
     * PayInfoModel.
     */
    private static void payInfo(String loginName,
                                String orderId,
                                String platformId,
                                String payType,
                                final OnResponseStringListener listener) {
        Network.INSTANCE
                .load(Order.class, SPECIAL_URL)
                .payInfo(loginName, orderId, "android", platformId, payType)
                .enqueue(new RxCallback<PayInfoModel>() {
                    @Override
                    public void onResponse(PayInfoModel response) {
                        listener.onSuccess(response.getPayInfo());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Failures arrive as one string joining code and message with a space, so
                        // code 500 with message "error" gives "500 error"; every method here
                        // reports errors this way.
                        listener.onError(code + " " + message);
                    }
                });
    }


    /**
     * Posts the card number and password as form fields to card_pay, together with login name and
     * plan id.
     */
    public static void cardPay(String loginName,
                               String planId,
                               String cardNo,
                               String cardPass,
                               final OnResponseBaseListener listener) {
        Network.INSTANCE
                .load(Order.class, SPECIAL_URL)
                .cardPay(loginName, planId, cardNo, cardPass)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel response) {
                        // The response body is not read, so success carries no data to the
                        // listener.
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(code + " " + message);
                    }
                });
    }

    public static void addPlanCourseOrder(String loginName,
                                          String platformId,
                                          String planId,
                                          String courseId,
                                          final OnResponseModelListener<AddPlanOrderModel.OrderModel> listener) {
        Network.INSTANCE
                .load(Order.class, SPECIAL_URL)
                .addPlanCourseOrder(loginName, platformId, planId, courseId)
                .enqueue(new RxCallback<AddPlanOrderModel>() {
                    @Override
                    public void onResponse(AddPlanOrderModel response) {
                        // The listener gets only the model's getOrder() value, not the whole
                        // response.
                        listener.onSuccess(response.getOrder());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(code + " " + message);
                    }
                });
    }


    /**
     * Posts login name and plan id to create_plan_order and, like addPlanCourseOrder, passes the
     * listener the getOrder() value of an AddPlanOrderModel.
     */
    public static void addPlanOrder(String loginName,
                                    String planId,
                                    final OnResponseModelListener<AddPlanOrderModel.OrderModel> listener) {
        Network.INSTANCE
                .load(Order.class, SPECIAL_URL)
                .addPlanOrder(loginName, planId)
                .enqueue(new RxCallback<AddPlanOrderModel>() {
                    @Override
                    public void onResponse(AddPlanOrderModel response) {
                        listener.onSuccess(response.getOrder());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(code + " " + message);
                    }
                });
    }

    /**
     * Posts to add_course_order, sending courseId in the field named id and os fixed to "android".
     */
    public static void addCourseOrder(String loginName,
                                      String courseId,
                                      final OnResponseModelListener<AddCourseOrderModel.OrderModel> listener) {
        Network.INSTANCE
                .load(Order.class, SPECIAL_URL)
                .addCourseOrder(loginName, courseId, "android")
                .enqueue(new RxCallback<AddCourseOrderModel>() {
                    @Override
                    public void onResponse(AddCourseOrderModel response) {
                        // Only the getOrder() value of AddCourseOrderModel reaches the listener.
                        listener.onSuccess(response.getOrder());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(code + " " + message);
                    }
                });
    }


    /**
     * Posts to cancel_order; success carries no data, so the listener only learns that the call
     * succeeded.
     */
    public static void cancelOrder(String loginName,
                                   String orderId,
                                   String type,
                                   final OnResponseBaseListener listener) {
        Network.INSTANCE
                .load(Order.class, SPECIAL_URL)
                .cancelOrder(loginName, orderId, type)
                .enqueue(new RxCallback<BaseModel>() {

                    @Override
                    public void onResponse(BaseModel response) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(code + " " + message);
                    }
                });
    }

    /**
     * Fetches one page of the user's orders from order_list with os "android" and page size fixed
     * at 200; orderStatus and pageOffset are passed as given.
     */
    public static void list(String loginName,
                            int orderStatus,
                            int pageOffset,
                            final OnResponseListListener<OrderListModel.ListModel> listener) {
        Network.INSTANCE
                .load(Order.class, SPECIAL_URL)
                .userList(loginName, orderStatus, "android", pageOffset, 200)
                .enqueue(new RxCallback<OrderListModel>() {
                    @Override
                    public void onResponse(OrderListModel response) {
                        // The listener gets the list from getList(), not the whole OrderListModel.
                        listener.onSuccess(response.getList());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(code + " " + message);
                    }
                });
    }
}
