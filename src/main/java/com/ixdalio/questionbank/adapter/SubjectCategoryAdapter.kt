/*
 * Shows a flat list of CategoryListModel entries as heading rows or category rows, picked by
 * isMiddleSub. Category rows also show a check mark when their id matches hostCategoryId. Category
 * rows report their layoutPosition on click through a listener attached at creation. Heading rows
 * are clickable, bordered and padded only when hasThirdSub is false. Otherwise every bind resets
 * them to dp-scaled padding, no background and no click.
 */
package com.ixdalio.questionbank.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.CategoryListModel

/**
 * hostCategoryId is compared by string equality with each category row's id; every matching row
 * shows checked, and no row does if none match.
 */
class SubjectCategoryAdapter(
    private val categoryList: List<CategoryListModel>,
    private val hostCategoryId: String,
    private val itemClickListener: Int.() -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_ITEM_MIDDLE = 2
        const val VIEW_TYPE_ITEM_CATEGORY = 3
    }

    inner class ViewHolderMiddle(itemView : View) : RecyclerView.ViewHolder(itemView)
    inner class ViewHolderCategory(itemView: View, listener: Int.() -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            // layoutPosition is read when the click happens, so the holder never needs rebinding
            // to report its current row.
            itemView.setOnClickListener { listener(layoutPosition) }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View
        val viewHolder: RecyclerView.ViewHolder
        // Only VIEW_TYPE_ITEM_MIDDLE gets the heading layout; every other type gets the category
        // layout.
        if (viewType == VIEW_TYPE_ITEM_MIDDLE) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_subject_category_list_middle, parent, false)
            viewHolder = ViewHolderMiddle(v)
        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_subject_list_category, parent, false)
            viewHolder = ViewHolderCategory(v, itemClickListener)
        }
        return viewHolder
    }

    override fun getItemViewType(position: Int): Int {
        return if (categoryList[position].isMiddleSub) VIEW_TYPE_ITEM_MIDDLE else VIEW_TYPE_ITEM_CATEGORY
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderMiddle) {
            holder.itemView.apply {
                // The divider is hidden only on row 0 and shown again everywhere else, because the
                // heading holder may be recycled.
                if (position == 0){
                    findViewById<View>(R.id.line_divider).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.line_divider).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.middle_name).text = categoryList[position].name
                if (categoryList[position].hasThirdSub) {
                    findViewById<TextView>(R.id.middle_name).setBackgroundResource(0)
                    // A recycled holder may come from a clickable heading: its padding and click go.
                    val padding = (12 * resources.displayMetrics.density).toInt()
                    findViewById<TextView>(R.id.middle_name).setPadding(padding, padding, padding, padding)
                    setOnClickListener(null)
                } else {
                    // This branch uses fixed pixel padding, while the other branch scales by
                    // density; at density 2.0 that branch gives 24 px on each side, against 80/16
                    // px here.
                    findViewById<TextView>(R.id.middle_name).setPadding(80, 16, 80, 16)
                    findViewById<TextView>(R.id.middle_name).setBackgroundResource(R.drawable.text_border_gray)
                    setOnClickListener {
                        // The position is captured when the row is bound, not read when it is
                        // clicked.
                        itemClickListener(position)
                    }
                }
            }
        } else {
            holder.itemView.findViewById<CheckedTextView>(R.id.category_name).text = categoryList[position].name
            // isChecked is set to true or false on every bind, so a recycled CheckedTextView does
            // not keep a check mark from another row.
            holder.itemView.findViewById<CheckedTextView>(R.id.category_name).isChecked = categoryList[position].id == hostCategoryId
        }
    }
}
