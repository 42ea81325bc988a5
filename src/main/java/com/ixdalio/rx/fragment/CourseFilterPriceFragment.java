/*
 * Offers three mutually exclusive price choices, all, free and charge, as checked text views and
 * reports the choice to the host activity through OnCourseFilterPriceSelectedListener. Each click
 * handler checks its own view, unchecks the other two, and sends a code together with a display
 * name. The codes are "" with the label_price string for all, "free" and "charge" for the other
 * two, which use the tapped view's text as the name. Tapping the root area sends null, null.
 */
package com.ixdalio.rx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdalio.qx.R;

/**
 * A fragment representing Course Filter Price.
 */
public class CourseFilterPriceFragment extends Fragment {
    /**
     * Kept as fields so that each click handler can uncheck the other two; onViewCreated assigns
     * all three before any click can reach them.
     */
    private CheckedTextView priceAllView;
    private CheckedTextView priceFreeView;
    private CheckedTextView priceChargeView;
    
    private OnCourseFilterPriceSelectedListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment
     */
    public CourseFilterPriceFragment() {}

    /**
     * Takes no arguments, so the fragment keeps no state that would need to survive being
     * recreated.
     */
    public static CourseFilterPriceFragment newInstance() {
        return new CourseFilterPriceFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_filter_price, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A tap outside the three options reports null price and null name, which means no choice
        // was made.
        view.setOnClickListener((v) -> {
            if (mListener != null)
                mListener.onCourseFilterPriceSelected(null, null);
        });

        priceAllView = (CheckedTextView) view.findViewById(R.id.course_filter_price_all);
        priceAllView.setOnClickListener((v) -> {
            if (mListener != null) {
                // The checked state changes only while a listener is attached, so a tap after
                // onDetach leaves the display as it was.
                priceAllView.setChecked(true);
                priceFreeView.setChecked(false);
                priceChargeView.setChecked(false);
                // The empty string means no price filter, and the name shown is the generic
                // label_price string rather than this row's text.
                mListener.onCourseFilterPriceSelected("", getString(R.string.label_price));
            }
        });

        priceFreeView = (CheckedTextView) view.findViewById(R.id.course_filter_price_free);
        priceFreeView.setOnClickListener((v) -> {
            if (mListener != null) {
                priceAllView.setChecked(false);
                priceFreeView.setChecked(true);
                priceChargeView.setChecked(false);
                // "free" is the code sent for free courses, and the name is the text shown on this
                // row.
                mListener.onCourseFilterPriceSelected("free", priceFreeView.getText().toString());
            }
        });

        priceChargeView = (CheckedTextView) view.findViewById(R.id.course_filter_price_charge);
        priceChargeView.setOnClickListener((v) -> {
            if (mListener != null) {
                priceAllView.setChecked(false);
                priceFreeView.setChecked(false);
                priceChargeView.setChecked(true);
                // "charge" is the code sent for paid courses, with this row's text as the name.
                mListener.onCourseFilterPriceSelected("charge", priceChargeView.getText().toString());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context throws at attach time.
        if (context instanceof OnCourseFilterPriceSelectedListener) {
            mListener = (OnCourseFilterPriceSelectedListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCourseFilterPriceSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are ignored and the fragment no longer
        // holds the activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCourseFilterPriceSelectedListener {
        void onCourseFilterPriceSelected(String price, String name);
    }
}
