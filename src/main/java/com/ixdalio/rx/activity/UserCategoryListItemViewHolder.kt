/*
 * Holds one category row: inflates the item layout, keeps its name TextView and forwards every row
 * tap to listener.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R

internal class UserCategoryListItemViewHolder(inflater: LayoutInflater, parent: ViewGroup, listener: (Int) -> Unit) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_user_category_item, parent, false)) {

    internal val nameView: TextView = itemView.findViewById(R.id.item_user_category_item_name)

    init {
        itemView.setOnClickListener {
            // The position is read at tap time, so it follows moves, but may be NO_POSITION (-1)
            // while the row is being removed.
            listener(adapterPosition)
        }
    }
}
