/*
 * Holds one selectable entry row and passes each tap on the whole row to the adapter's listener.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R

class UserTitleListItemViewHolder(inflater: LayoutInflater, parent: ViewGroup,
                                  listener: (position: Int) -> Unit)  : RecyclerView.ViewHolder(inflater.inflate(
    R.layout.item_user_category_item, parent, false)) {

    internal val nameView: TextView = itemView.findViewById(R.id.item_user_category_item_name)
    init {
        itemView.setOnClickListener() {
            // adapterPosition is read at click time, so it reflects the row's current index. If it
            // is RecyclerView.NO_POSITION (-1), no index matches and the activity unchecks every
            // row.
            listener.invoke(adapterPosition)
        }
    }

}
