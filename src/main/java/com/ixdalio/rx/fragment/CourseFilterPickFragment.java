/*
 * Offers three mutually exclusive type choices, all, course and package, as checked text views and
 * reports the choice to the host activity through OnCourseFilterPickSelectedListener. Each click
 * handler checks its own view, unchecks the other two, and sends a code together with a display
 * name. The codes are "" with the label_pick string for all, "0" for course and "1" for package;
 * the last two use the tapped view's own text as the name. Tapping the root area sends null, null.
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
 * A fragment representing Course Filter Pick.
 */
public class CourseFilterPickFragment extends Fragment {
    /**
     * Kept as fields so that each click handler can uncheck the other two; onViewCreated assigns
     * all three before any click can reach them.
     */
    private CheckedTextView typeAllView;
    private CheckedTextView typeCourseView;
    private CheckedTextView typePackageView;

    private OnCourseFilterPickSelectedListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment
     */
    public CourseFilterPickFragment() {}

    /**
     * Takes no arguments, so the fragment keeps no state that would need to survive being
     * recreated.
     */
    public static CourseFilterPickFragment newInstance() {
        return new CourseFilterPickFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_filter_pick, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A tap outside the three options reports null type and null name, which means no choice
        // was made.
        view.setOnClickListener((v) -> {
            if (mListener != null)
                mListener.onCourseFilterTypeSelected(null, null);
        });

        typeAllView = (CheckedTextView) view.findViewById(R.id.course_filter_type_all);
        typeAllView.setOnClickListener((v) -> {
            if (mListener != null) {
                // The checked state changes only while a listener is attached, so a tap after
                // onDetach leaves the display as it was.
                typeAllView.setChecked(true);
                typeCourseView.setChecked(false);
                typePackageView.setChecked(false);
                // The empty string means no type filter, and the name shown is the generic
                // label_pick string rather than this row's text.
                mListener.onCourseFilterTypeSelected("", getString(R.string.label_pick));
            }
        });

        typeCourseView = (CheckedTextView) view.findViewById(R.id.course_filter_type_course);
        typeCourseView.setOnClickListener((v) -> {
            if (mListener != null) {
                typeAllView.setChecked(false);
                typeCourseView.setChecked(true);
                typePackageView.setChecked(false);
                // "0" selects plain courses, and the name is the text shown on this row.
                mListener.onCourseFilterTypeSelected("0", typeCourseView.getText().toString());
            }
        });

        typePackageView = (CheckedTextView) view.findViewById(R.id.course_filter_type_course_package);
        typePackageView.setOnClickListener((v) -> {
            if (mListener != null) {
                typeAllView.setChecked(false);
                typeCourseView.setChecked(false);
                typePackageView.setChecked(true);
                // "1" selects course packages, and the name is again this row's own text.
                mListener.onCourseFilterTypeSelected("1", typePackageView.getText().toString());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context throws at attach time.
        if (context instanceof OnCourseFilterPickSelectedListener) {
            mListener = (OnCourseFilterPickSelectedListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCourseFilterPickSelectedListener");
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
    public interface OnCourseFilterPickSelectedListener {
        void onCourseFilterTypeSelected(String type, String name);
    }
}
