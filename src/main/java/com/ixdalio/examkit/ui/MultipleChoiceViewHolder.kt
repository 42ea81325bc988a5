/*
 * Forwards each check change of a row's checkbox to an OnChoiceListener, together with the row's
 * current layout position.
 */
package com.ixdalio.examkit.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R

class MultipleChoiceViewHolder (itemView: View, listener: OnChoiceListener): RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<CheckBox>(R.id.item_choice).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // This also runs when isChecked is set from code, as during binding, if the state
                // changes.
                listener.onChecked(isChecked, layoutPosition)
            }
        })
    }

}
