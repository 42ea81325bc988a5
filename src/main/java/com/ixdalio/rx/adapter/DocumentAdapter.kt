/*
 * A RecyclerView adapter that shows a flat list of DocumentCategoryChild entries. Entries with
 * isTitle set appear as category headers, and all other entries appear as child rows with an image
 * and a name. getItemViewType turns isTitle into an enum ordinal, and onCreateViewHolder inflates
 * the layout for that ordinal. onBindViewHolder then fills the views according to the holder class
 * it receives. Only child rows are clickable, and they report their adapter position to the
 * listener.
 */
package com.ixdalio.rx.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.document.DocumentCategoryChild
import com.jallevo.app.rx.base.image.BaseImage

class DocumentAdapter(
    private var dataList: ArrayList<DocumentCategoryChild>,
    private var listener: OnRecyclerViewItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //枚举类型
    enum class ItemType() {
        /**
         * These ordinals are the viewType integers, so header rows use 0 and child rows use 1.
         */
        RECYCLEVIEW_ITEM_TYPE_1,//条目1和条目2的typr不能相等
        RECYCLEVIEW_ITEM_TYPE_2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Any viewType other than the header ordinal falls through to the child layout.
        if (viewType ==  ItemType.RECYCLEVIEW_ITEM_TYPE_1.ordinal) {//第一种布局

            val view1 =
                LayoutInflater.from(parent.context).inflate(R.layout.item_category_view, parent, false)
            viewHolder = ViewHolder1(view1)
        } else {//第二种布局

            val view2 =
                LayoutInflater.from(parent.context).inflate(R.layout.item_category_child_view, parent, false)
            viewHolder = ViewHolder2(view2, listener)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // For example, an entry with isTitle true gives 0 and gets the header layout.
        return if (dataList[position].isTitle) ItemType.RECYCLEVIEW_ITEM_TYPE_1.ordinal else ItemType.RECYCLEVIEW_ITEM_TYPE_2.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch follows the holder class, so the views looked up here always match the layout
        // inflated for that type.
        if (holder is ViewHolder1) {
            holder.itemView.findViewById<TextView>(R.id.category_tv)?.text = dataList[position].name
        } else {
            val itemView = holder.itemView
            // BaseImage loads the image for image_url into child_img.
            BaseImage.showImage(dataList[position].image_url, itemView.findViewById<ImageView>(R.id.child_img))
            itemView.findViewById<TextView>(R.id.child_tv).text = dataList[position].name
        }
    }

    inner class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView)


    inner class ViewHolder2(itemView: View, listener: OnRecyclerViewItemClickListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // layoutPosition is read when the click happens, so a recycled holder reports its
            // current row. Header rows count too: with one header first, the first child reports
            // 1.
            itemView.setOnClickListener { v -> listener.onClick(this@ViewHolder2.layoutPosition) }
        }

    }
}
