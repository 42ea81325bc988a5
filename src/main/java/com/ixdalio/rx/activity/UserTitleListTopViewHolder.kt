package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R

/**
 * The picture on top of the title list; it binds nothing and has no click handling.
 */
class UserTitleListTopViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(
    R.layout.item_user_category_top, parent, false))
