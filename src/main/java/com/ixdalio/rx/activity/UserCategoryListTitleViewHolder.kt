/*
 * Holds a category title row by inflating the title layout and keeping its name TextView; unlike
 * item rows it sets no click listener.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R

internal class UserCategoryListTitleViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_user_category_title, parent, false)) {
    internal val nameView: TextView = itemView.findViewById(R.id.item_user_category_title_name)
}
