/*
 * Offers three mutually exclusive sort choices, all, hot and new, as checked text views and
 * reports the choice to the host activity through OnCourseFilterSortSelectedListener. Each click
 * handler checks its own view, unchecks the other two, and sends a code together with a display
 * name. The codes are "" with the label_sort string for all, "hot" and "new" for the other two,
 * which use the tapped view's text as the name. Tapping the root area sends null, null.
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
 * A fragment representing Course Filter Sort.
 */
public class CourseFilterSortFragment extends Fragment {
    /**
     * Kept as fields so that each click handler can uncheck the other two; onViewCreated assigns
     * all three before any click can reach them.
     */
    private CheckedTextView sortAllView;
    private CheckedTextView sortHotView;
    private CheckedTextView sortNewView;

    private OnCourseFilterSortSelectedListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment
     */
    public CourseFilterSortFragment() {}

    /**
     * Takes no arguments, so the fragment keeps no state that would need to survive being
     * recreated.
     */
    public static CourseFilterSortFragment newInstance() {
        return new CourseFilterSortFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_filter_sort, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A tap outside the three options reports null sort and null name, which means no choice
        // was made.
        view.setOnClickListener((v) -> {
            if (mListener != null)
                mListener.onCourseFilterSortSelected(null, null);
        });

        sortAllView = (CheckedTextView) view.findViewById(R.id.course_filter_sort_all);
        sortAllView.setOnClickListener((v) -> {
            if (mListener != null) {
                // The checked state changes only while a listener is attached, so a tap after
                // onDetach leaves the display as it was.
                sortAllView.setChecked(true);
                sortHotView.setChecked(false);
                sortNewView.setChecked(false);
                // The empty string means no sort order, and the name shown is the generic
                // label_sort string rather than this row's text.
                mListener.onCourseFilterSortSelected("", getString(R.string.label_sort));
            }
        });

        sortHotView = (CheckedTextView) view.findViewById(R.id.course_filter_sort_hot);
        sortHotView.setOnClickListener((v) -> {
            if (mListener != null) {
                sortAllView.setChecked(false);
                sortHotView.setChecked(true);
                sortNewView.setChecked(false);
                // "hot" is the code sent for this order, and the name is the text shown on this
                // row.
                mListener.onCourseFilterSortSelected("hot", sortHotView.getText().toString());
            }
        });

        sortNewView = (CheckedTextView) view.findViewById(R.id.course_filter_sort_new);
        sortNewView.setOnClickListener((v) -> {
            if (mListener != null) {
                sortAllView.setChecked(false);
                sortHotView.setChecked(false);
                sortNewView.setChecked(true);
                // "new" is the code sent for this order, with this row's text as the name.
                mListener.onCourseFilterSortSelected("new", sortNewView.getText().toString());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context throws at attach time.
        if (context instanceof CourseFilterSortFragment.OnCourseFilterSortSelectedListener) {
            mListener = (CourseFilterSortFragment.OnCourseFilterSortSelectedListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCourseFilterSortSelectedListener");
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
    public interface OnCourseFilterSortSelectedListener {
        void onCourseFilterSortSelected(String sort, String name);
    }
}
