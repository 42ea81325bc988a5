/*
 * Shows a vertical list of course categories under one parent category. The first row stands for
 * the parent itself and is labelled with its name plus a localized "all" suffix; sub-categories
 * passed to addSubCategories follow it. Tapping a row marks it in the adapter and reports that
 * row's id and name to the host activity, which must implement
 * OnCourseFilterCategorySelectedListener. Tapping the root view outside the list reports null for
 * both values. The fragment and the adapter share the same categories list object, so the adapter
 * reads the fragment's rows directly.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener;
import com.ixdalio.rx.network.course.CourseCategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing Course Filter Category.
 */
public class CourseFilterCategoryFragment extends Fragment {
    /**
     * The fragment argument representing the parent category id.
     */
    private static final String ARG_ID = "ARG_ID";
    /**
     * Bundle key for the parent category's display name; onCreate appends the label_all string to
     * it to build the first row's text.
     */
    private static final String ARG_NAME = "ARG_NAME";

    /**
     * Row data for the adapter: index 0 holds the parent row built in onCreate, and sub-categories
     * follow in the order they were added.
     */
    private ArrayList<CourseCategoryModel.ListModel> categories = new ArrayList<>();

    /**
     * Host callback set in onAttach and cleared in onDetach, which is why every click handler
     * checks it for null before calling it.
     */
    private OnCourseFilterCategorySelectedListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment
     */
    public CourseFilterCategoryFragment() {}

    /**
     * Keeps both values in the fragment arguments rather than in fields, so they are still
     * available when the system recreates the fragment through the empty constructor.
     */
    public static CourseFilterCategoryFragment newInstance(String fatherId, String fatherName) {
        CourseFilterCategoryFragment fragment = new CourseFilterCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, fatherId);
        args.putString(ARG_NAME, fatherName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String id = getArguments().getString(ARG_ID);
            // Example: a parent named "Design" gives a first row whose text is "Design" followed
            // by the label_all string.
            String name = getArguments().getString(ARG_NAME) + getString(R.string.label_all);
            // The list field outlives a repeated onCreate on the same instance, so the parent row
            // is inserted at the front only when the list is empty or its first row has a
            // different id.
            if (categories.isEmpty() || !categories.get(0).getId().equals(id))
                categories.add(0, new CourseCategoryModel.ListModel(id, name));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_filter_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A tap on the root view, outside any row, sends null for both id and name, which tells
        // the host that no category was chosen.
        view.setOnClickListener(clickedView -> {
            if (mListener != null)
                mListener.onCourseFilterCategorySelected(null, null);
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.course_filter_category_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The lambda looks up categories by the adapter position; this works because the adapter
        // wraps this same list in the same order.
        recyclerView.setAdapter(new CourseFilterAdapter(categories, (position) -> {
            if (mListener != null) {
                CourseCategoryModel.ListModel categoryModel = categories.get(position);
                mListener.onCourseFilterCategorySelected(categoryModel.getId(), categoryModel.getName());
            }
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the only listener source, so attaching to any other context fails
        // at once instead of failing later on the first click.
        if (context instanceof OnCourseFilterCategorySelectedListener) {
            mListener = (OnCourseFilterCategorySelectedListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCourseFilterCategorySelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Appends after the parent row and ignores a null list; it does not notify the adapter, so
     * rows added after the list is shown appear only when the adapter next redraws.
     */
    public void addSubCategories(@Nullable List<CourseCategoryModel.ListModel> subCategories) {
        if (subCategories != null)
            categories.addAll(subCategories);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCourseFilterCategorySelectedListener {
        void onCourseFilterCategorySelected(String categoryId, String name);
    }

    /**
     * Binds each category to a CheckedTextView and keeps track of at most one selected position,
     * which it updates when a row is tapped.
     */
    private class CourseFilterAdapter extends RecyclerView.Adapter<CourseFilterAdapter.ViewHolder> {
        /**
         * -1 means no row is selected, because no adapter position can be negative.
         */
        private int selectedPosition = -1;
        /**
         * An id to restore as the selection on a later bind; onBindViewHolder turns a match into
         * selectedPosition and then clears it, so it takes effect once.
         */
        private String selectedId;
        /**
         * Gates the checked state in onBindViewHolder: a row shows as checked only when this is
         * true and it also sits at selectedPosition.
         */
        private boolean isCheckable = false;
        private List<CourseCategoryModel.ListModel> categoryList;
        private OnRecyclerViewItemClickListener itemClickListener;

        CourseFilterAdapter(List<CourseCategoryModel.ListModel> categoryList, OnRecyclerViewItemClickListener itemClickListener) {
            this.categoryList = categoryList;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_filter, parent, false);
            return new ViewHolder(view, itemClickListener, this);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CourseCategoryModel.ListModel categoryModel = categoryList.get(position);
            holder.nameView.setText(categoryModel.getName());

            // Restore selected status
            if (categoryModel.getId().equals(selectedId)) {
                // The bound holder's adapter position becomes the selected index, so the row whose
                // id matched is the one that shows as checked.
                selectedPosition = holder.getAdapterPosition();
                selectedId = null;
            }

            // Every bind sets the checked state one way or the other, because recycled holders may
            // still show the state of the row they displayed before.
            holder.nameView.setChecked(isCheckable && selectedPosition == position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
            return categoryList == null ? 0 : categoryList.size();
        }

        private void setSelectedItemPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private CheckedTextView nameView;
            private OnRecyclerViewItemClickListener itemClickListener;
            private final CourseFilterAdapter courseFilterAdapter;

            public ViewHolder(final View view, final OnRecyclerViewItemClickListener itemClickListener,
                              final CourseFilterAdapter courseFilterAdapter) {
                super(view);
                this.itemClickListener = itemClickListener;
                this.courseFilterAdapter = courseFilterAdapter;
                nameView = (CheckedTextView) view.findViewById(R.id.item_name);

                view.setOnClickListener((clickedView) -> {
                    // Records the tapped position and redraws every row so that the previously
                    // checked row is cleared, then passes the same position on to the fragment's
                    // click lambda.
                    this.courseFilterAdapter.setSelectedItemPosition(getLayoutPosition());
                    this.courseFilterAdapter.notifyDataSetChanged();

                    if (this.itemClickListener != null)
                        this.itemClickListener.onClick(getLayoutPosition());
                });
            }
        }
    }
}
