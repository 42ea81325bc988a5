/*
 * Shows a plan order's image and name, creates the order on the server as soon as the view is
 * ready, and lets the user pay by Alipay or by activation card. Every network or navigation step
 * runs through the handler, keyed by message code. ORDER_CREATE fills orderId, orderPrice and
 * platformId, which the Alipay branch later sends. The card branch opens ActivateCardPayActivity
 * and waits for its result. Outcomes reach the host activity through OnCreateOrderListener, which
 * onAttach requires and onDetach clears.
 */
package com.ixdalio.rx.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * 订单信息，确认支付界面
 *
 */
public class CreateOrderPlanFragment extends Fragment {
    /**
     * Message codes for the handler; the two pay codes double as selectedPay values, so the buy
     * click forwards selectedPay directly as the message code.
     */
    private static final int ORDER_CREATE = 0x0;
    private static final int ORDER_ALIPAY = 92;
    private static final int ORDER_ACTIVATE_CARD = 93;
    /**
     * Request code for the activation-card screen, matched again in onActivityResult.
     */
    private static final int REQUEST_CARD = 0x1a9;

    private PlanOrderConfiguration orderConfig;
    private OnCreateOrderListener mListener;
    /**
     * orderId, orderPrice and platformId are set only by a successful ORDER_CREATE with a non-null
     * entity; before that they hold null, 0 and null.
     */
    private String orderId;
    private double orderPrice;
    private String platformId;
    private View buyLayoutView,alipayMarkView,activateCardMarkView;
    private TextView orderNumberView;
    private Button buyView;

    /**
     * -1 means no pay method chosen yet; the buy click refuses to proceed while it stays negative.
     */
    private int selectedPay = -1;

    public CreateOrderPlanFragment() {
    }

    /**
     * 创建自己
     *
     * @param configuration  订单配置
     */
    public static CreateOrderPlanFragment newInstance(PlanOrderConfiguration configuration) {
        CreateOrderPlanFragment fragment = new CreateOrderPlanFragment();
        Bundle args = new Bundle();
        // onCreate reads the configuration back under the same "Configuration" key.
        args.putParcelable("Configuration", configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderConfig = getArguments().getParcelable("Configuration");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order_plan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alipayMarkView = view.findViewById(R.id.payment_bottom_sheet_alipay_mark);
        activateCardMarkView = view.findViewById(R.id.payment_bottom_sheet_activate_card_mark);

        ImageView imageView = view.findViewById(R.id.payment_item_image);
        BaseImage.showImage(imageView,orderConfig.getImage(),R.drawable.payment_img_default);

        TextView nameView = view.findViewById(R.id.payment_item_name);
        nameView.setText(orderConfig.getPlanName());//培训计划名

        //判断是否显示支付宝方式
        View alipayLayoutView = view.findViewById(R.id.payment_bottom_sheet_alipay_layout);
        // The Alipay row is hidden when the configuration disallows it, so its click handler can
        // only fire when it is shown.
        alipayLayoutView.setVisibility(orderConfig.isShowAlipay()? View.VISIBLE:View.GONE);
        alipayLayoutView.setOnClickListener(v->{
            markPay(ORDER_ALIPAY);
            // The price goes on the button only when the configuration allows it and the price is
            // at least one cent. For example, orderPrice 0 (no order created yet, or a free order)
            // gives the plain buy label, while 12.5 gives the formatted price label.
            if (orderConfig.isShowPrice() && orderPrice>=0.01){
                buyView.setText(getString(R.string.payment_format_buy,orderPrice));
            }else {
                buyView.setText(R.string.payment_label_buy);
            }
        });

        //判断是否显示激活卡方式
        View activateCardLayoutView = view.findViewById(R.id.payment_bottom_sheet_activate_card_layout);
        activateCardLayoutView.setVisibility(orderConfig.isShowActivateCard()? View.VISIBLE:View.GONE);
        activateCardLayoutView.setOnClickListener(v->{
            markPay(ORDER_ACTIVATE_CARD);
            // Unlike Alipay, the card option always shows the activate-plan label, whatever the
            // price.
            buyView.setText(R.string.payment_label_activate_plan);
        });

        buyLayoutView = view.findViewById(R.id.payment_buy_layout);
        buyView = view.findViewById(R.id.payment_buy);
        buyView.setOnClickListener(v->{
            RXAnalyties.onEvent(getActivity(),v,"PAY_PLAN_ORDER");
            // A snackbar asks the user to pick a method, and nothing is sent.
            if (selectedPay<0){
                Snackbar.make(buyLayoutView,R.string.payment_label_select_pay,Snackbar.LENGTH_SHORT).show();
                return;
            }

            // The waiting dialog opens before the message is posted. Each handler branch hides it
            // on its own completion, failure or error path.
            WaitingDialog.showWaitingPay(getContext());
            handler.sendEmptyMessage(selectedPay);
        });

        TextView csButtonView = view.findViewById(R.id.cs_button);
        csButtonView.setOnClickListener(v-> Payment.getCustomerServeiceInterface().click("培训计划订单"));

        orderNumberView = view.findViewById(R.id.payment_order_number);

        // The create request needs both login name and plan id. If either is empty, a tip is shown
        // and no order is ever created, so orderId stays null.
        if (TextUtils.isEmpty(orderConfig.getLoginName()) || TextUtils.isEmpty(orderConfig.getPlanId())){
            showTips(getString(R.string.payment_label_create_order_data_error));
        }else {
            //创建订单
            handler.sendEmptyMessage(ORDER_CREATE);
        }

        if (getActivity()!=null){
            // The default result is cancel, so leaving this screen without another step setting a
            // result reports a cancel to the caller.
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Each case returns true to mark the message handled; any other code falls through to false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                case ORDER_CREATE:
                    ApiOrder.addPlanOrder(orderConfig.getLoginName(), orderConfig.getPlanId(), new Network.OnResponseModelListener<AddPlanOrderModel.OrderModel>() {

                        @Override
                        public void onSuccess(AddPlanOrderModel.OrderModel entity) {
                            WaitingDialog.hideWaiting();
                            // The screen may have been left while the order was being created.
                            if (!isAdded()) {
                                return;
                            }
                            // A null entity is read as the order already being fully paid, and the
                            // success path runs directly.
                            if (entity == null) {
                                //已经全部支付成功
                                showSuccess();
                            } else {
                                orderId = entity.getOrderId();
                                orderPrice = entity.getPrice();
                                platformId = entity.getPlatformId();

                                orderNumberView.setText(getString(R.string.payment_format_order_number, entity.getOrderNumber()));//订单编号

                                //判断是否显示金额
                                if (orderConfig.isShowPrice()){
                                    buyView.setText(getString(R.string.payment_format_buy,orderPrice));
                                }

                                // Reports this order page, with its id and price as text, to the
                                // customer-service interface.
                                Payment.getCustomerServeiceInterface().page("培训计划订单",orderId,String.valueOf(orderPrice));
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            WaitingDialog.hideWaiting();
                            //下单失败提示
                            showTips(message);
                        }

                        @Override
                        public void onError(String message) {
                            WaitingDialog.hideWaiting();
                            showTips(message);
                        }
                    });
                    return true;

                case ORDER_ALIPAY://支付宝支付
                    ApiOrder.aliPayInfo(orderConfig.getLoginName(),orderId,platformId, new Network.OnResponseStringListener() {

                        @Override
                        public void onSuccess(String result) {
                            // Empty pay info stops the flow with a toast before the Alipay call.
                            if (TextUtils.isEmpty(result)){
                                WaitingDialog.hideWaiting();
                                Toast.makeText(getContext(), R.string.payment_label_pay_info_error, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The server's pay-info string is handed to Payment.alipay; the
                            // callback decides between success and failure.
                            Payment.alipay(getActivity(), result, new Payment.PaymentResultCallback() {
                                @Override
                                public void paymentSuccess() {
                                    showSuccess();
                                }

                                @Override
                                public void paymentWaiting() {
                                    // A waiting result is treated the same as success.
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
                        public void onFailure(int errorCode, String message) {
                            WaitingDialog.hideWaiting();
                            // Shows the code and message joined by a space, e.g. "500 message".
                            Toast.makeText(getContext(), errorCode+" "+message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String message) {
                            WaitingDialog.hideWaiting();
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return true;

                case ORDER_ACTIVATE_CARD://激活卡支付
                    // No network call is made: the dialog is closed at once and the card screen
                    // receives the login name and plan id.
                    WaitingDialog.hideWaiting();
                    Intent intent = new Intent(getContext(),ActivateCardPayActivity.class);
                    intent.putExtra("LOGIN_NAME",orderConfig.getLoginName());
                    intent.putExtra("PLAN_ID",orderConfig.getPlanId());
                    startActivityForResult(intent,REQUEST_CARD);
                    return true;
            }
            return false;
        }
    });

    private void markPay(int payType){
        // Records the choice and shows only the matching check mark, so at most one mark is
        // visible.
        selectedPay = payType;
        alipayMarkView.setVisibility(selectedPay == ORDER_ALIPAY? View.VISIBLE:View.GONE);
        activateCardMarkView.setVisibility(selectedPay == ORDER_ACTIVATE_CARD? View.VISIBLE:View.GONE);
    }

    private void showTips(String tips){
        // The listener is null after onDetach, so late callbacks become no-ops here and in
        // showSuccess.
        if (mListener != null) {
            mListener.showTips(tips);
        }
    }

    private void showSuccess(){
        if (mListener != null) {
            mListener.onPaySuccess();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnCreateOrderListener; otherwise attaching throws at once.
        if (context instanceof OnCreateOrderListener) {
            mListener = (OnCreateOrderListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCreateOrderListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the card screen counts as success; any other result leaves this
        // screen as it is.
        if (requestCode == REQUEST_CARD && resultCode == Activity.RESULT_OK){
            showSuccess();
        }
    }
}
