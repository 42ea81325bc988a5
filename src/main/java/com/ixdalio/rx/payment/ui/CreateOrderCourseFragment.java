/*
 * Runs the course purchase screen: once the view exists it asks the server to create an order for
 * the given login name and course, then loads the course details to fill the name, price, validity
 * and item list, and finally lets the user pick a pay way and pay. Every network step goes through
 * one Handler switched on the message code. ORDER_CREATE must finish first, because it sets
 * orderId and platformId, which the COURSE_INFO page report and both pay requests read. The pay
 * codes 91 and 92 serve both as selectedPay and as Handler message codes, so the buy button sends
 * the chosen code straight to the Handler. Tips and results reach the host activity, which must
 * implement OnCreateCourseOrderListener.
 */
package com.ixdalio.rx.payment.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.course.ApiCourse;
import com.ixdalio.rx.network.course.CourseInfoModel;
import com.ixdalio.rx.network.order.AddCourseOrderModel;
import com.ixdalio.rx.network.order.ApiOrder;
import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.tools.LscLinearLayoutManager;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.google.android.material.snackbar.Snackbar;

/**
 * 创建课程立即购买订单
 */
public class CreateOrderCourseFragment extends Fragment {

    /**
     * Handler message codes for the two loading steps; they must not equal the pay codes 91 and
     * 92, which share the same switch.
     */
    private static final int ORDER_CREATE = 0;
    private static final int COURSE_INFO = 2;

    private String loginName;
    private String courseId;
    private String orderId;
    private String platformId;
    /**
     * Pay codes from the caller; onViewCreated hands each to deployPay, which shows a row only for
     * 91 or 92.
     */
    private int[] orderPayWay;
    /**
     * Chosen pay code, or -1 while none is picked; it is sent unchanged as the Handler message
     * code, so the only values stored here are 91 and 92, set by markPay.
     */
    private int selectedPay = -1;

    private View wechatPayMarkView;
    private View alipayMarkView;
    private View buyLayoutView;
    private Button payView;
    private TextView orderNumberView;
    private TextView nameView;
    private TextView priceView;
    private TextView availableDaysView;
    private RecyclerView listView;

    private OnCreateCourseOrderListener mListener;

    /**
     * The Handler has no explicit Looper, so it binds to the Looper of the thread that builds the
     * fragment, and the callbacks' sendEmptyMessage calls queue their next step there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ORDER_CREATE:
                    // On success this chains into COURSE_INFO, so the course load only starts once
                    // orderId and platformId hold the new order's values.
                    ApiOrder.addCourseOrder(loginName, courseId, new Network.OnResponseModelListener<AddCourseOrderModel.OrderModel>() {
                        @Override
                        public void onSuccess(AddCourseOrderModel.OrderModel orderModel) {
                            // The screen may have been left while the order was being created.
                            if (!isAdded()) {
                                return;
                            }
                            // A null model counts as a failed creation; the flow stops here with
                            // an error tip, and no course info is loaded.
                            if (orderModel == null) {
                                WaitingDialog.hideWaiting();
                                showTips(getString(R.string.payment_label_create_order_error));
                            } else {
                                orderId = orderModel.getOrderId();
                                platformId = orderModel.getPlatformId();
                                orderNumberView.setText(getString(R.string.payment_format_order_number, orderModel.getOrderNumber()));
                                // The waiting dialog is left open here; the COURSE_INFO callbacks
                                // close it.
                                handler.sendEmptyMessage(COURSE_INFO);
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            WaitingDialog.hideWaiting();
                            showTips(message);
                        }

                        @Override
                        public void onError(String error) {
                            WaitingDialog.hideWaiting();
                            showTips(error);
                        }
                    });
                    break;

                case COURSE_INFO:
                    // Null data, a failure or an error each re-send COURSE_INFO at once with no
                    // delay or count. A success is dropped when the fragment is no longer added,
                    // and a failure or error re-sends the message in any case.
                    ApiCourse.info(loginName, courseId, "", null, new Network.OnResponseModelListener<CourseInfoModel.CourseModel>() {
                        @Override
                        public void onSuccess(CourseInfoModel.CourseModel data) {
                            // This runs before the isAdded check, so the dialog is closed even
                            // when the screen is gone.
                            WaitingDialog.hideWaiting();
                            if (!isAdded()) {
                                return;
                            }

                            if (data == null) {
                                handler.sendEmptyMessage(COURSE_INFO);
                                return;
                            }

                            // Only a course whose type is "package", in any letter case, shows its
                            // name, price and validity; any other type hides those three views.
                            if ("package".equalsIgnoreCase(data.getType())) {
                                nameView.setText(data.getName());
                                priceView.setText(getString(R.string.payment_format_rmb, data.getCurrentPrice()));
                                int expiryDate = data.getExpiryDate();
                                // An expiry of -1 leaves the validity text empty; for example 30
                                // is formatted into the available-days string as 30.
                                String availableDaysString = expiryDate == -1 ? "" : getString(R.string.payment_format_available_days, expiryDate);
                                availableDaysView.setText(availableDaysString);
                            } else {
                                nameView.setVisibility(View.GONE);
                                priceView.setVisibility(View.GONE);
                                availableDaysView.setVisibility(View.GONE);
                            }

                            // The buy button shows the price for either course type.
                            payView.setText(getString(R.string.payment_format_buy, data.getCurrentPrice()));

                            // The price is passed as text built by String.valueOf, together with
                            // the order id from ORDER_CREATE.
                            Payment.getCustomerServeiceInterface().page("淘课订单", orderId, String.valueOf(data.getCurrentPrice()));

                            listView.setAdapter(new CreateCourseOrderAdapter(data));
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            WaitingDialog.hideWaiting();
                            handler.sendEmptyMessage(COURSE_INFO);
                        }

                        @Override
                        public void onError(String error) {
                            WaitingDialog.hideWaiting();
                            handler.sendEmptyMessage(COURSE_INFO);
                        }
                    });
                    break;

                // WeChat Pay
                case 91:
                    // Uses orderId and platformId set by ORDER_CREATE for the pay-parameter
                    // request.
                    ApiOrder.weChatPayInfo(loginName, orderId, platformId, new Network.OnResponseStringListener() {
                        @Override
                        public void onSuccess(String data) {
                            if (TextUtils.isEmpty(data)) {
                                WaitingDialog.hideWaiting();
                                Toast.makeText(getContext(), R.string.payment_label_pay_info_error, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The parameters arrive Base64 encoded; a malformed string makes
                            // decode throw IllegalArgumentException, which is shown as a pay-info
                            // error instead of starting payment. The decoded bytes become a String
                            // in the platform default charset.
                            try {
                                data = new String(Base64.decode(data, Base64.DEFAULT));
                            } catch (IllegalArgumentException e) {
                                WaitingDialog.hideWaiting();
                                Toast.makeText(getContext(), R.string.payment_label_pay_info_error, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String payInfoString = data;
                            // Success and waiting both call showSuccess, so the host treats a
                            // pending payment like a finished one.
                            Payment.weChatPay(getActivity(), payInfoString, new Payment.PaymentResultCallback() {
                                @Override
                                public void paymentSuccess() {
                                    showSuccess();
                                }

                                @Override
                                public void paymentWaiting() {
                                    showSuccess();
                                }

                                @Override
                                public void paymentFail() {
                                    // Only a failed payment closes the dialog here and keeps the
                                    // user on this screen to try again.
                                    WaitingDialog.hideWaiting();
                                    Toast.makeText(getContext(), R.string.payment_label_pay_fail, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            WaitingDialog.hideWaiting();
                            // Code and message are joined by a space, so code 500 with message
                            // "busy" shows "500 busy".
                            Toast.makeText(getContext(), code + " " + message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String error) {
                            WaitingDialog.hideWaiting();
                            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                // Alipay
                case 92:
                    // Same steps as WeChat Pay, except that the pay string goes to Payment.alipay
                    // as received, with no Base64 decoding.
                    ApiOrder.aliPayInfo(loginName, orderId, platformId, new Network.OnResponseStringListener() {
                        @Override
                        public void onSuccess(String data) {
                            if (TextUtils.isEmpty(data)) {
                                WaitingDialog.hideWaiting();
                                Toast.makeText(getContext(), R.string.payment_label_pay_info_error, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String payInfo = data;
                            Payment.alipay(getActivity(), payInfo, new Payment.PaymentResultCallback() {
                                @Override
                                public void paymentSuccess() {
                                    showSuccess();
                                }

                                @Override
                                public void paymentWaiting() {
                                    showSuccess();
                                }

                                @Override
                                public void paymentFail() {
                                    WaitingDialog.hideWaiting();
                                    Toast.makeText(getContext(), R.string.payment_label_pay_fail, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            WaitingDialog.hideWaiting();
                            Toast.makeText(getContext(), code + " " + message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String error) {
                            WaitingDialog.hideWaiting();
                            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                // Any other code returns false, so the Handler reports the message as not handled.
                default:
                    return false;
            }
            return true;
        }
    });

    public CreateOrderCourseFragment() {
    }

    /**
     * Arguments go into the Bundle so they survive fragment recreation; the keys must match those
     * read back in onCreate.
     */
    public static CreateOrderCourseFragment newInstance(String loginName, String courseId, int[] orderPayWay) {
        CreateOrderCourseFragment fragment = new CreateOrderCourseFragment();
        Bundle args = new Bundle();
        args.putString("LoginName", loginName);
        args.putString("CourseId", courseId);
        args.putIntArray("OrderPay", orderPayWay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the keys written by newInstance; with no arguments the three fields stay
        // null.
        if (getArguments() != null) {
            loginName = getArguments().getString("LoginName");
            courseId = getArguments().getString("CourseId");
            orderPayWay = getArguments().getIntArray("OrderPay");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order_course, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The mark views are found before deployPay runs so that markPay can toggle them once a
        // row is tapped.
        wechatPayMarkView = view.findViewById(R.id.payment_bottom_sheet_wechat_pay_mark);
        alipayMarkView = view.findViewById(R.id.payment_bottom_sheet_alipay_mark);
        for (int payWay : orderPayWay) {
            deployPay(view, payWay);
        }

        buyLayoutView = view.findViewById(R.id.payment_buy_layout);
        payView = view.findViewById(R.id.payment_buy);
        // With nothing chosen a Snackbar asks for a pay way; otherwise the waiting dialog opens
        // and selectedPay is dispatched as the Handler message.
        payView.setOnClickListener(v -> {
            RXAnalyties.onEvent(getActivity(), v, "PAY_COURSE_ORDER");
            if (selectedPay < 0) {
                Snackbar.make(buyLayoutView, R.string.payment_label_select_pay, Snackbar.LENGTH_SHORT).show();
            } else {
                WaitingDialog.showWaitingPay(getContext());
                handler.sendEmptyMessage(selectedPay);
            }
        });

        TextView csView = view.findViewById(R.id.cs_button);
        csView.setOnClickListener(v -> Payment.getCustomerServeiceInterface().click("淘课订单"));

        orderNumberView = view.findViewById(R.id.payment_order_number);
        priceView = view.findViewById(R.id.payment_price);
        nameView = view.findViewById(R.id.payment_name);
        availableDaysView = view.findViewById(R.id.payment_available_days);
        listView = view.findViewById(R.id.payment_list);
        listView.setLayoutManager(new LscLinearLayoutManager(getContext()));

        // A missing login name or course id stops the flow with a data-error tip; otherwise order
        // creation starts, which later chains into the course info load.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(courseId)) {
            showTips(getString(R.string.payment_label_create_order_data_error));
        } else {
            handler.sendEmptyMessage(ORDER_CREATE);
        }
    }

    /**
     * Makes the row for a known code visible and clickable; any other code leaves the layout
     * untouched, and this method never hides a row.
     */
    private void deployPay(View root, int payType) {
        switch (payType) {
            // Alipay
            case 92:
                View alipayLayout = root.findViewById(R.id.payment_bottom_sheet_alipay_layout);
                alipayLayout.setVisibility(View.VISIBLE);
                alipayLayout.setOnClickListener(v -> markPay(92));
                break;
            // WeChat Pay
            case 91:
                View wechatPayLayout = root.findViewById(R.id.payment_bottom_sheet_wechat_pay_layout);
                wechatPayLayout.setVisibility(View.VISIBLE);
                wechatPayLayout.setOnClickListener(v -> markPay(91));
                break;
        }
    }

    /**
     * At most one mark shows: choosing 91 shows the WeChat Pay mark and hides the Alipay mark, and
     * 92 does the reverse.
     */
    private void markPay(int type) {
        selectedPay = type;
        wechatPayMarkView.setVisibility(selectedPay == 91 ? View.VISIBLE : View.GONE);
        alipayMarkView.setVisibility(selectedPay == 92 ? View.VISIBLE : View.GONE);
    }

    /**
     * Tips are dropped while no listener is attached, for example after onDetach.
     */
    private void showTips(String tips) {
        if (mListener != null) {
            mListener.showTips(tips);
        }
    }

    private void showSuccess() {
        if (mListener != null) {
            mListener.onCoursePaySuccess();
        }
    }

    /**
     * Attaching to a host that does not implement the listener throws a RuntimeException, so a
     * wrong host fails at once rather than later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCreateCourseOrderListener) {
            mListener = (OnCreateCourseOrderListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnCreateCourseOrderListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks arriving after detach do not reach the old activity through
        // showTips or showSuccess.
        super.onDetach();
        mListener = null;
    }

    /**
     * Supplied by the host activity: a message to display, and notice that a payment succeeded or
     * is pending.
     */
    public interface OnCreateCourseOrderListener {
        void showTips(String tips);

        void onCoursePaySuccess();
    }
}
