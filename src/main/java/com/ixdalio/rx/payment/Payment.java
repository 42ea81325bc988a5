/*
 * Starts the order and payment screens and runs Alipay and WeChat Pay checkouts, reporting the
 * outcome through a PaymentResultCallback. Static entry points forward to a single shared
 * instance, which holds the most recently passed callback and a Handler that turns both SDKs'
 * results into success, waiting or fail calls. Alipay results arrive from a background thread, and
 * WeChat results come in when outside code hands the SDK response to handleWeChatPayOnResp. The
 * bottom sheet fetches payment info from ApiOrder for the chosen method and feeds it into the same
 * two flows. The callback must be set by alipay or weChatPay before any result message is handled.
 */
package com.ixdalio.rx.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.order.ApiOrder;
import com.ixdalio.rx.payment.model.PayResult;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;
import com.ixdalio.rx.payment.model.WeChatPayRequest;
import com.ixdalio.rx.payment.ui.ActivateCardPayActivity;
import com.ixdalio.rx.payment.ui.CreateOrderActivity;
import com.ixdalio.rx.payment.ui.UserOrderActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

@SuppressWarnings("unused")
public class Payment {

    /**
     * Request code used by every startActivityForResult call in this class, so a caller's
     * onActivityResult can match results from the order and activation-card screens.
     */
    public static final int REQUEST_CODE = 10000;

    public static final int RESULT_SUCCESS = 176;
    public static final int RESULT_SUCCESS_SELECT_COURSE = 177;

    /**
     * Message "what" codes that let the shared handler tell an Alipay result string from a WeChat
     * BaseResp.
     */
    private static final int RESULT_ALIPAY = 240;
    private static final int RESULT_WECHATPAY = 241;

    /**
     * App id from the last WeChat pay request. It is stored before the empty check, so it can hold
     * an empty or null value after a failed attempt.
     */
    public static String WeChatId;

    /**
     * The one instance behind the static methods. Its callback and handler are shared, so a second
     * payment started before the first reports back replaces the first callback.
     */
    private static Payment payment = new Payment();
    /**
     * Receives the result of the current payment and is overwritten on each alipay or weChatPay
     * call.
     */
    private PaymentResultCallback callback;

    /**
     * When the user is trying to pay, the payment module will return these three states.
     */
    public interface PaymentResultCallback {
        void paymentSuccess();
        void paymentWaiting();
        void paymentFail();
    }

    public interface PaymentCustomerServeiceInterface {
        void click(String label);
        void page(String url, String id, String sdkPage);
    }

    /**
     * Null until outside code sets it; this class only stores and returns it.
     */
    private static PaymentCustomerServeiceInterface customerServeiceInterface;

    public static PaymentCustomerServeiceInterface getCustomerServeiceInterface() {
        return customerServeiceInterface;
    }

    public static void setCustomerServeiceInterface(PaymentCustomerServeiceInterface customerServeiceInterface) {
        Payment.customerServeiceInterface = customerServeiceInterface;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this launch from a non-Activity Context, such as an application
     * context. That flag is the only difference from userOrderPaid.
     */
    public static void userOrder(Context activity, String loginName) {
        Intent intent = new Intent(activity, UserOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LoginName",loginName);
        activity.startActivity(intent);
    }

    /**
     * The Context is cast to Activity for startActivityForResult, so passing any other Context
     * type throws ClassCastException.
     */
    public static void courseOrder(Context activity, String loginName, String courseId) {
        Intent intent = new Intent(activity, CreateOrderActivity.class);
        intent.putExtra("LoginName",loginName);
        intent.putExtra("CourseId",courseId);
        intent.putExtra("Business","BusinessCourse");
        intent.putExtra("OrderPay",new int[]{92,91});
        ((Activity)activity).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The configuration travels as a Parcelable extra. This method does not check it with
     * isPlanArgValid first.
     */
    public static void planOrder(Activity activity, PlanOrderConfiguration configuration) {
        Intent intent = new Intent(activity, CreateOrderActivity.class);
        intent.putExtra("Configuration", configuration);
        intent.putExtra("Business","BusinessPlan");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void planCourseOrder(Activity activity, PlanOrderConfiguration configuration) {
        Intent intent = new Intent(activity, CreateOrderActivity.class);
        intent.putExtra("Configuration", configuration);
        intent.putExtra("Business","BusinessPlanCourse");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Without FLAG_ACTIVITY_NEW_TASK, this needs an Activity context to start the screen.
     */
    public static void userOrderPaid(Context activity, String loginName) {
        Intent intent = new Intent(activity, UserOrderActivity.class);
        intent.putExtra("LoginName",loginName);
        activity.startActivity(intent);
    }

    public static void alipay(Activity activity, String orderInfo, PaymentResultCallback callback) {
        payment.callback = callback;
        payment.alipay(activity, orderInfo);
    }

    /**
     * The payload must be JSON that Gson can map onto WeChatPayRequest. The callback is stored
     * before the request is sent, so the handler can report the later result.
     */
    public static void weChatPay(Activity activity, String payload, PaymentResultCallback callback) {
        WeChatPayRequest request = new Gson().fromJson(payload, WeChatPayRequest.class);
        payment.callback = callback;
        payment.weChatPay(activity, request);
    }

    /**
     * Only pay-type responses are forwarded. They go through the handler so the callback runs on
     * the handler's looper thread instead of the calling thread.
     */
    public static void handleWeChatPayOnResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            payment.handler.sendMessage(payment.handler.obtainMessage(RESULT_WECHATPAY, baseResp));
        }
    }

    /**
     * Builds a sheet with Alipay, WeChat Pay and activation-card rows. Each tap dismisses the
     * sheet right away, without waiting for the network reply. Failures and empty payloads show
     * only a Toast and never reach the callback.
     */
    public static void showBottomSheetPay(Activity activity, String loginName, String plan, String course, List<String> paykey, PaymentResultCallback callback) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View content = View.inflate(activity, R.layout.payment_bottom_sheet_pay, null);

        View aliPay = content.findViewById(R.id.payment_bottom_sheet_alipay_layout);
        aliPay.setOnClickListener(v -> {
            ApiOrder.aliPayInfo(loginName, plan, course, new Network.OnResponseStringListener() {
                @Override
                public void onSuccess(String payload) {
                    if (TextUtils.isEmpty(payload)) {
                        Toast.makeText(activity, R.string.payment_label_pay_info_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Payment.alipay(activity, payload, callback);
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(activity, code + " " + message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
            dialog.dismiss();
        });

        View weChatPay = content.findViewById(R.id.payment_bottom_sheet_wechat_pay_layout);
        weChatPay.setOnClickListener(v -> {
            ApiOrder.weChatPayInfo(loginName, plan, course, new Network.OnResponseStringListener() {
                @Override
                public void onSuccess(String payload) {
                    if (TextUtils.isEmpty(payload)) {
                        Toast.makeText(activity, R.string.payment_label_pay_info_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The WeChat payload arrives Base64-encoded, so it is decoded to the JSON
                    // string that weChatPay parses. Invalid Base64 throws
                    // IllegalArgumentException, which shows the pay-info error instead.
                    byte[] responseBytes;
                    try {
                        responseBytes = Base64.decode(payload, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(activity, R.string.payment_label_pay_info_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String response = new String(responseBytes);
                    Payment.weChatPay(activity, response, callback);
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(activity, code + " " + message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
            dialog.dismiss();
        });

        View card = content.findViewById(R.id.payment_bottom_sheet_card_layout);
        // The card path passes only the login name and plan, and its result comes back through
        // onActivityResult with REQUEST_CODE instead of the callback.
        card.setOnClickListener(v -> {
            Intent intent = new Intent(activity, ActivateCardPayActivity.class);
            intent.putExtra("LOGIN_NAME", loginName);
            intent.putExtra("PLAN_ID", plan);
            activity.startActivityForResult(intent, REQUEST_CODE);
            dialog.dismiss();
        });

        // Only rows whose key appears in paykey are made visible here; unknown keys are ignored.
        // For example, a list with just "weixin" shows only the WeChat Pay row, as long as the
        // layout hides the rows by default.
        for (String key : paykey) {
            switch (key) {
                case "jihuoka":
                    card.setVisibility(View.VISIBLE);
                    break;
                case "weixin":
                    weChatPay.setVisibility(View.VISIBLE);
                    break;
                case "zhifubao":
                    aliPay.setVisibility(View.VISIBLE);
                    break;
            }
        }

        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * Created with the looper of the thread that initializes the Payment class, so callbacks run
     * on that thread. Returning false for unknown codes leaves those messages unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_ALIPAY:
                    PayResult alipayResult = new PayResult((String) msg.obj);
                    String status = alipayResult.getResultStatus();
                    // Status "9000" leads to paymentSuccess, "8000" to paymentWaiting, and any
                    // other value, including null, to paymentFail.
                    if (TextUtils.equals(status, "9000")) {
                        callback.paymentSuccess();
                    } else if (TextUtils.equals(status, "8000")){
                        callback.paymentWaiting();
                    } else {
                        callback.paymentFail();
                    }
                    break;
                case RESULT_WECHATPAY:
                    BaseResp wechatPayResult = (BaseResp) msg.obj;
                    // User cancel and the general error both map to paymentFail, and ERR_OK maps
                    // to paymentSuccess. Any other errCode produces no callback.
                    switch (wechatPayResult.errCode) {
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                        case BaseResp.ErrCode.ERR_COMM:
                            callback.paymentFail();
                            break;
                        case BaseResp.ErrCode.ERR_OK:
                            callback.paymentSuccess();
                            break;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * An empty payload shows a dialog and returns without calling the callback.
     */
    private void alipay(Activity activity, String payload) {
        if (TextUtils.isEmpty(payload)) {
            payment.showTips(activity,R.string.payment_label_pay_info_error);
            return;
        }

        // The Alipay pay call blocks until the user finishes, so it runs on a new thread. Its
        // result string is posted back to the handler instead of invoking the callback from this
        // thread.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            @SuppressWarnings("deprecation")
            String result = alipay.pay(payload, true);
            Message msg = handler.obtainMessage(RESULT_ALIPAY, result);
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void weChatPay(Activity activity, WeChatPayRequest request) {
        WeChatId = request.getAppId();
        if (TextUtils.isEmpty(WeChatId)) {
            showTips(activity,R.string.payment_label_empty_id);
            if (callback != null) {
                callback.paymentFail();
            }
            return;
        }

        // The API is created without an app id and registered only after the install check, so no
        // registration happens when WeChat is missing.
        IWXAPI api = WXAPIFactory.createWXAPI(activity,null);
        if (!api.isWXAppInstalled()) {
            showTips(activity,R.string.payment_label_no_wechat_pay);
            if (callback != null) {
                callback.paymentFail();
            }
            return;
        }

        api.registerApp(WeChatId);
        PayReq req = new PayReq();
        req.appId = request.getAppId();
        req.partnerId = request.getPartnerId();
        req.prepayId = request.getPrepayId();
        req.packageValue = request.getPackageValue();
        req.nonceStr = request.getNonceStr();
        req.timeStamp = request.getTimestamp();
        req.sign = request.getSign();

        // checkArgs validates the filled request before sending. If sendReq runs, the outcome
        // arrives later through handleWeChatPayOnResp, not here.
        if (req.checkArgs()) {
            api.sendReq(req);
        } else {
            showTips(activity,R.string.payment_label_pay_info_error);
            if (callback != null) {
                callback.paymentFail();
            }
        }
    }

    /**
     * Shows a modal dialog with a single confirm button that only dismisses it; it does not notify
     * the callback.
     */
    private void showTips(Context context, int info) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(R.string.payment_label_tips)
                .setMessage(info)
                .setPositiveButton(R.string.payment_label_confirm, (dialog, which) -> dialog.dismiss())
                .show();
    }

}
