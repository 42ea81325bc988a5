/*
 * Runs the purchase screen for one course in a training plan: the PlanOrderConfiguration passed in
 * supplies the login name, plan and course ids, names, image and display flags, and an order is
 * created as soon as the view exists. A Handler switches on the message code: ORDER_CREATE creates
 * the order and stores orderId, orderPrice and platformId, and code 92 fetches Alipay parameters
 * for that order and starts payment. Alipay is the only pay way here, shown when the configuration
 * allows it, and its code 92 serves both as selectedPay and as the Handler message. The host
 * activity must implement OnCreateOrderListener.
 */
package com.ixdalio.rx.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.order.AddPlanOrderModel;
import com.ixdalio.rx.network.order.ApiOrder;
import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.google.android.material.snackbar.Snackbar;
import com.jallevo.app.rx.base.image.BaseImage;

/**
 * 培训计划课程立即购买订单界面
 */
public class CreateOrderPlanCourseFragment extends Fragment {

    /**
     * Must stay apart from the pay code 92, which shares the Handler switch.
     */
    private static final int ORDER_CREATE = 0;

    /**
     * Set only from the arguments in onCreate, then read without a null check in onViewCreated and
     * the Handler, so instances are built through newInstance.
     */
    private PlanOrderConfiguration orderConfig;
    private String orderId;
    private String platformId;
    /**
     * Stays 0 until the order is created; the Alipay row's click reads it, and any value under
     * 0.01 shows the plain buy label.
     */
    private double orderPrice;
    private int selectedPay = -1;

    private View alipayMarkView;
    private View buyLayoutView;
    private Button buyView;
    private TextView orderNumberView;

    private OnCreateOrderListener mListener;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ORDER_CREATE:
                    // platformId is still null on this first call, because it is only assigned
                    // from this call's result.
                    ApiOrder.addPlanCourseOrder(orderConfig.getLoginName(), platformId, orderConfig.getPlanId(), orderConfig.getCourseId(), new Network.OnResponseModelListener<AddPlanOrderModel.OrderModel>() {
                        @Override
                        public void onSuccess(AddPlanOrderModel.OrderModel data) {
                            // The screen may have been left while the order was being created.
                            if (!isAdded()) {
                                return;
                            }
                            // A null order model is passed to the listener as a payment success,
                            // not as an error.
                            if (data == null) {
                                showSuccess();
                            } else {
                                orderId = data.getOrderId();
                                orderPrice = data.getPrice();
                                platformId = data.getPlatformId();
                                orderNumberView.setText(getString(R.string.payment_format_order_number, data.getOrderNumber()));
                                // The price goes on the buy button only when the configuration
                                // allows prices to be shown.
                                if (orderConfig.isShowPrice()) {
                                    buyView.setText(getString(R.string.payment_format_buy, orderPrice));
                                }
                                // Unlike the course screen, the dialog closes right after order
                                // creation, since no further loading step follows.
                                WaitingDialog.hideWaiting();
                                Payment.getCustomerServeiceInterface().page("培训计划课程订单", orderId, String.valueOf(orderPrice));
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

                // Alipay
                case 92:
                    // Uses orderId and platformId from ORDER_CREATE; the pay string goes to
                    // Payment.alipay unchanged, with no decoding.
                    ApiOrder.aliPayInfo(orderConfig.getLoginName(), orderId, platformId, new Network.OnResponseStringListener() {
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

                                // A pending payment is reported the same way as a finished one.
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
                default:
                    // Any other code returns false, so the Handler reports the message as not
                    // handled.
                    return false;
            }
            return true;
        }
    });

    public CreateOrderPlanCourseFragment() {
    }

    /**
     * The configuration is Parcelable, so it travels in the argument Bundle and survives fragment
     * recreation.
     */
    public static CreateOrderPlanCourseFragment newInstance(PlanOrderConfiguration orderConfig) {
        CreateOrderPlanCourseFragment fragment = new CreateOrderPlanCourseFragment();
        Bundle args = new Bundle();
        args.putParcelable("Configuration", orderConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderConfig = getArguments().getParcelable("Configuration");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order_plan_course, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        alipayMarkView = view.findViewById(R.id.payment_bottom_sheet_alipay_mark);

        TextView planNameView = view.findViewById(R.id.payment_name);
        planNameView.setText(orderConfig.getPlanName());

        ImageView imageView = view.findViewById(R.id.payment_item_image);
        BaseImage.showImage(imageView, orderConfig.getImage(), R.drawable.payment_img_default);

        TextView courseNameView = view.findViewById(R.id.payment_item_name);
        courseNameView.setText(orderConfig.getCourseName());

        View alipayLayout = view.findViewById(R.id.payment_bottom_sheet_alipay_layout);
        alipayLayout.setVisibility(orderConfig.isShowAlipay() ? View.VISIBLE : View.GONE);
        // Selects Alipay and refreshes the button text: with prices shown and a price of at least
        // 0.01, such as 12.5, the formatted price appears; before the order returns, orderPrice is
        // 0 and the plain label shows.
        alipayLayout.setOnClickListener(v -> {
            markPay(92);
            if (orderConfig.isShowPrice() && orderPrice >= 0.01) {
                buyView.setText(getString(R.string.payment_format_buy, orderPrice));
            } else {
                buyView.setText(R.string.payment_label_buy);
            }
        });

        buyLayoutView = view.findViewById(R.id.payment_buy_layout);
        buyView = view.findViewById(R.id.payment_buy);
        // With nothing chosen a Snackbar asks for a pay way; otherwise the waiting dialog opens
        // and code 92 is dispatched to the Handler.
        buyView.setOnClickListener(v -> {
            RXAnalyties.onEvent(getActivity(), v, "PAY_PLAN_ORDER");
            if (selectedPay < 0) {
                Snackbar.make(buyLayoutView, R.string.payment_label_select_pay, Snackbar.LENGTH_SHORT).show();
            } else {
                WaitingDialog.showWaitingPay(getContext());
                handler.sendEmptyMessage(selectedPay);
            }
        });

        TextView csView = view.findViewById(R.id.cs_button);
        csView.setOnClickListener(v -> Payment.getCustomerServeiceInterface().click("培训计划课程订单"));

        orderNumberView = view.findViewById(R.id.payment_order_number);

        // Only the login name and course id are checked; when either is empty the order is never
        // created.
        if (TextUtils.isEmpty(orderConfig.getLoginName()) || TextUtils.isEmpty(orderConfig.getCourseId())) {
            showTips(getString(R.string.payment_label_create_order_data_error));
        } else {
            handler.sendEmptyMessage(ORDER_CREATE);
        }

        // The activity's result starts as RESULT_CANCELED; it changes only if setResult is called
        // again later.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Only the Alipay mark exists on this screen.
     */
    private void markPay(int type) {
        selectedPay = type;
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
            mListener.onPaySuccess();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException at
        // once.
        if (context instanceof OnCreateOrderListener) {
            mListener = (OnCreateOrderListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnCreateOrderListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks arriving after detach do not reach the old activity.
        super.onDetach();
        mListener = null;
    }
}
