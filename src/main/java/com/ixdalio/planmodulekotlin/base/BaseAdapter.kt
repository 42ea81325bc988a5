/*
 * Supplies a generic RecyclerView adapter. Subclasses name an item layout and bind rows, while
 * this class sizes the list from the data, inflates each holder and passes row clicks to the
 * shared listener by layout position.
 */
package com.ixdalio.planmodulekotlin.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

abstract class BaseAdapter<T>(private val listDatas: ArrayList<T>?, private val listener: OnRecylerViewItemClickLister?):
    RecyclerView.Adapter<BaseAdapter<T>.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null data list yields zero rows.
        return listDatas?.size?: 0
    }

    protected abstract fun getLayoutResId(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return  ViewHolder(LayoutInflater.from(parent.context)
            .inflate(getLayoutResId(), parent, false),
            listener)
    }

    inner class ViewHolder(itemView: View, itemLister: OnRecylerViewItemClickLister?) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener {
                itemLister?.onItemClick(layoutPosition)
            }
        }
    }
}
