package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdalio.rx.payment.R;

/**
 * 提示信息页面
 */
public class CreateOrderTipsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_TIPS = "tips";
    private String tips;

    private TextView tipsView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tips 提示信息
     * @return A new instance of fragment CreateOrderTipsFragment.
     */
    public static CreateOrderTipsFragment newInstance(String tips) {
        CreateOrderTipsFragment fragment = new CreateOrderTipsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TIPS, tips);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tips = getArguments().getString(ARG_TIPS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order_tips, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsView = view.findViewById(R.id.payment_tips);
        // Shows the current tips; later calls to updateTips replace them.
        updateTips(tips);
    }

    /**
     * 更新提示信息
     * @param tips 提示信息
     */
    public void updateTips(String tips){
        // Needs the view already created, since tipsView is null before onViewCreated.
        this.tips = tips;
        tipsView.setText(tips);
    }

}
