/*
 * Shows a flat list of CategoryListModel entries as two row kinds, picked by isMiddleSub: heading
 * rows and category rows. Category rows get their click handler once, at creation, and report the
 * holder's layoutPosition when clicked. Heading rows are clickable only when hasThirdSub is false,
 * and they report the position captured at bind time. Both row kinds report through the same
 * itemClickListener, which receives the index as its receiver.
 */
package com.ixdalio.questionbank.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.CategoryListModel

class FirstIntoCategoryAdapter(
    private val categoryList: List<CategoryListModel>,
    private val itemClickListener: Int.() -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_ITEM_MIDDLE = 2
        const val VIEW_TYPE_ITEM_CATEGORY = 3
    }

    inner class ViewHolderMiddle(itemView : View) : RecyclerView.ViewHolder(itemView)
    /**
     * The listener is attached once here, not in onBindViewHolder, because the position is read at
     * click time rather than bound.
     */
    inner class ViewHolderCategory(itemView: View, listener: Int.() -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { listener(layoutPosition) }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View
        val viewHolder: RecyclerView.ViewHolder
        // Any view type other than VIEW_TYPE_ITEM_MIDDLE falls through to the category layout.
        if (viewType == VIEW_TYPE_ITEM_MIDDLE) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_first_page_head, parent, false)
            viewHolder = ViewHolderMiddle(v)
        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_first_page_item, parent, false)
            viewHolder = ViewHolderCategory(v, itemClickListener)
        }
        return viewHolder
    }

    override fun getItemViewType(position: Int): Int {
        // An entry with isMiddleSub true maps to 2 and selects the heading layout; every other
        // entry maps to 3.
        return if (categoryList[position].isMiddleSub) VIEW_TYPE_ITEM_MIDDLE else VIEW_TYPE_ITEM_CATEGORY
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderMiddle) {
            holder.itemView.apply {
                // Only the heading in row 0 hides its divider, so the list does not open with a
                // line; other headings set it visible again in case the view was recycled.
                if (position == 0){
                    findViewById<View>(R.id.divider_line).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.divider_line).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.head_name).text = categoryList[position].name
                if (categoryList[position].hasThirdSub) {
                    // Resource id 0 removes the background, so a recycled heading loses the border
                    // set in the other branch.
                    findViewById<TextView>(R.id.head_name).setBackgroundResource(0)
                    setOnClickListener(null)
                } else {
                    // The listener is set in this branch and cleared in the other, so a recycled
                    // view rebound to a row with hasThirdSub does not keep an old listener.
                    setOnClickListener {
                        // Uses the bind-time position, whereas category rows read layoutPosition
                        // when clicked.
                        itemClickListener(position)
                    }
                    // These padding values are raw pixels, not dp.
                    findViewById<TextView>(R.id.head_name).setPadding(80, 16, 80, 16)
                    findViewById<TextView>(R.id.head_name).setBackgroundResource(R.drawable.border_blue)
                }
            }
        } else {
            // Category rows bind only the name, because their click handling was set up at
            // creation.
            holder.itemView.findViewById<TextView>(R.id.category_name).text = categoryList[position].name
        }
    }
}
