/*
 * Binds each DocumentCategory's name into an item_category_list row. Row taps are reported by
 * position to the given OnRecyclerViewItemClickListener, and the datas list is shown as passed in.
 */
package com.ixdalio.rx.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.document.DocumentCategory

class DocumentCategoryListAdapter(private var datas: ArrayList<DocumentCategory>, private var listener: OnRecyclerViewItemClickListener) : RecyclerView.Adapter<DocumentCategoryListAdapter.MViewHolder>() {

    override fun onBindViewHolder(holder: MViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.category_tv)?.text = datas[position].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
        return MViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category_list, parent, false), listener)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    inner class MViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is installed once per holder and reads layoutPosition at tap time. A
            // recycled holder therefore reports the row it currently shows, not the row it was
            // created for.
            itemView.setOnClickListener { listener.onClick(this.layoutPosition) }
        }

    }
}
