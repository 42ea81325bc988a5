/*
 * Binds the category screen's row list to a RecyclerView and picks a holder by each row's
 * layoutType value. User and course items share one clickable holder type, the top image has its
 * own, and every other type falls back to the title holder. A click reports the row's current
 * layoutType and position to the activity's listener, which then moves the item.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * categoryList is read by reference; its owner mutates it and then calls notifyDataSetChanged.
 */
internal class UserCategoryListAdapter(val categoryList: ArrayList<CategoryListModel>, val listener: (type: CategoryItemLayoutType, position: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CategoryItemLayoutType.UserItem.value, CategoryItemLayoutType.CourseItem.value -> {
                UserCategoryListItemViewHolder(LayoutInflater.from(parent.context), parent, { position ->
                    if (position != RecyclerView.NO_POSITION) {
                        listener(categoryList[position].layoutType, position)
                    }
                })
            }
            CategoryItemLayoutType.TopImage.value -> {
                UserCategoryListTopViewHolder(LayoutInflater.from(parent.context), parent)
            }
            else -> {
                UserCategoryListTitleViewHolder(LayoutInflater.from(parent.context), parent)
            }
        }
    }

    override fun getItemViewType(position: Int): Int = categoryList[position].layoutType.value

    override fun getItemCount(): Int = categoryList.size

    /**
     * Only title and item holders get their name text; the top image holder is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = categoryList[position].itemModel
        when (holder) {
            is UserCategoryListTitleViewHolder -> {
                holder.nameView.text = item.name
            }
            is UserCategoryListItemViewHolder -> {
                holder.nameView.text = item.name
            }
        }
    }
}
