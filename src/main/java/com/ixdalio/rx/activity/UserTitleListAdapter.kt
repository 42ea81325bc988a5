/*
 * Shows the shared TitleListModel list as three kinds of row, chosen by each model's layoutType.
 * getItemViewType returns that type's value, onCreateViewHolder maps the value back to a holder
 * class, and onBindViewHolder fills the holder from the model at that position. Only item holders
 * receive the click listener.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import org.jetbrains.anko.setTextColorResource

internal class UserTitleListAdapter(
    val titleList: ArrayList<TitleListModel>,
    val listener: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TitleItemLayoutType.UserItem.value) {
            UserTitleListItemViewHolder(LayoutInflater.from(parent.context), parent, listener)
        } else if (viewType == TitleItemLayoutType.TopImage.value) {
            UserTitleListTopViewHolder(LayoutInflater.from(parent.context), parent)
        } else {
            // Any value other than UserItem or TopImage falls through to the header holder.
            UserTitleListTitleViewHolder(LayoutInflater.from(parent.context), parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return titleList[position].layoutType.value
    }

    override fun getItemCount(): Int {
        return titleList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemModel = titleList[position]
        // Top image holders match no branch, so nothing is bound for them.
        when(holder) {
            is UserTitleListTitleViewHolder -> {
                holder.nameView.text = itemModel.itemModel.name
            }
            is UserTitleListItemViewHolder -> {
                holder.nameView.also {
                    it.text = itemModel.itemModel.name
                    // A checked row gets the filled background with white text. An unchecked row
                    // gets the blue border with blue text.
                    it.setBackgroundResource(if (itemModel.checked) R.drawable.bg_exercise_button else R.drawable.border_blue)
                    it.setTextColorResource(if (itemModel.checked) R.color.white else R.color.blue_bg)
                }
            }
        }
    }
}
