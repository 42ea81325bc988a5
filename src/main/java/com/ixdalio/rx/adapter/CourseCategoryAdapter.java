/*
 * Lists course categories in a RecyclerView with one of two row layouts, chosen once for the whole
 * adapter, and can mark a single row as checked. A tap stores the tapped position as selected,
 * rebinds every row so the check moves, then passes the position to the click listener. A caller
 * can also preselect by id: the next bind that meets a row with that id turns it into the selected
 * position. A check shows only after setCheckable(true) and only when the row's name view is a
 * CheckedTextView.
 */
package com.ixdalio.rx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener;
import com.ixdalio.rx.network.course.CourseCategoryModel;

import java.util.List;

public class CourseCategoryAdapter extends RecyclerView.Adapter<CourseCategoryAdapter.ViewHolder>{

    public static final int VIEW_TYPE_MAIN = 1;
    public static final int VIEW_TYPE_SUB = 2;
    private List<CourseCategoryModel.ListModel> categoryList;
    private OnRecyclerViewItemClickListener itemClickListener;
    private int viewType;
    /**
     * -1 means no row is selected; otherwise this holds a row index.
     */
    private int selectedPosition = -1;
    private boolean isCheckable = false;
    /**
     * Pending id to select, cleared as soon as a bound row matches it.
     */
    private String selectedId;

    public CourseCategoryAdapter(int viewType, List<CourseCategoryModel.ListModel> categoryList, OnRecyclerViewItemClickListener itemClickListener) {
        this.viewType = viewType;
        this.categoryList = categoryList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fallback layout for any view type other than the two constants.
        int layoutId = R.layout.item_course_list_category;
        switch (viewType) {
            case VIEW_TYPE_MAIN:
                layoutId = R.layout.item_course_list_category_main;
                break;
            case VIEW_TYPE_SUB:
                layoutId = R.layout.item_course_list_category;
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(itemView, itemClickListener, this);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row returns the type fixed in the constructor, so all rows share one layout.
        return viewType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CourseCategoryModel.ListModel categoryModel = categoryList.get(position);
        holder.nameView.setText(categoryModel.getName());

        if (holder.nameView instanceof CheckedTextView) {
            // A match sets the selection from the adapter position and clears the id so later
            // binds do not select it again; e.g. after setSelectedId("7"), binding the row with id
            // "7" at position 3 sets selectedPosition to 3 and checks it.
            if(categoryModel.getId().equals(selectedId)) {
                selectedPosition = holder.getAdapterPosition();
                selectedId = null; //重置
            }
            ((CheckedTextView)holder.nameView).setChecked(isCheckable && selectedPosition == position);
        }

    }

    @Override
    public int getItemCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView;
        private OnRecyclerViewItemClickListener itemClickListener;
        private final CourseCategoryAdapter courseCategoryAdapter;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener itemClickListener, CourseCategoryAdapter adapter) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            this.courseCategoryAdapter = adapter;
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            // The selection is stored before notifyDataSetChanged so the rebind draws the new
            // check, and the listener is called after that, with the same layout position.
            itemView.setOnClickListener(v -> {
                courseCategoryAdapter.setSelectedItemPosition(getLayoutPosition());
                courseCategoryAdapter.notifyDataSetChanged();
                if (this.itemClickListener != null) {
                    this.itemClickListener.onClick(getLayoutPosition());
                }
            });
        }
    }

    private void setSelectedItemPosition(int pos) {
        selectedPosition = pos;
    }

    public void setCheckable(boolean isCheckable) {
        this.isCheckable = isCheckable;
    }

    public void setSelectedId(String id) {
        this.selectedId = id;
    }
}
