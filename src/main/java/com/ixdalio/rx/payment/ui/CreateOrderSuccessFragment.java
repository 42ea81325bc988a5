/*
 * Shows the payment-success screen, picking which buttons appear from the business string given to
 * newInstance. It then closes the host activity with a result code that tells the caller which
 * button was tapped. It also reports this page to the customer-service interface, with an empty
 * order id and price.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.payment.R;

/**
 * 支付成功页面
 */
public class CreateOrderSuccessFragment extends Fragment {
    private String business;

    public static CreateOrderSuccessFragment newInstance(String business) {
        CreateOrderSuccessFragment fragment = new CreateOrderSuccessFragment();
        Bundle args = new Bundle();
        args.putString("Business", business);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            business = getArguments().getString("Business");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Payment.getCustomerServeiceInterface().page("订单支付成功","","");

        // "BusinessPlan" reveals the plan layout with two buttons. The two course values share the
        // single course button. Any other value leaves the layout with no buttons wired.
        switch (business){
            case "BusinessPlan":
                view.findViewById(R.id.payment_pay_success_view_plan_layout).setVisibility(View.VISIBLE);
                View planView = view.findViewById(R.id.payment_pay_success_view_plan);
                planView.setOnClickListener((View v) -> {finishActivity();});

                View selectCourseView = view.findViewById(R.id.payment_pay_success_view_to_select_course);
                selectCourseView.setOnClickListener((View v) -> {finishActivityToSelectCourse();});
                break;

            // Falls through into "BusinessCourse" after changing the success text, so both values
            // reuse the same course button.
            case "BusinessPlanCourse":
                TextView successTextView = view.findViewById(R.id.payment_pay_success_text);
                successTextView.setText(R.string.payment_label_select_course_success);
            case "BusinessCourse":
                View courseView = view.findViewById(R.id.payment_pay_success_view);
                courseView.setVisibility(View.VISIBLE);
                courseView.setOnClickListener((View v) -> {finishActivity();});
                break;
        }
    }

    private void finishActivity(){
        if (getActivity() != null) {
            // Result 176 is used by both the plan button and the course button, while 177 marks
            // the select-course choice. Both methods do nothing if the fragment is detached.
            getActivity().setResult(176);
            getActivity().finish();
        }
    }

    private void finishActivityToSelectCourse(){
        if (getActivity() != null) {
            getActivity().setResult(177);
            getActivity().finish();
        }
    }
}
