/*
 * Wires the text field of each list row to an OnInputListener, reporting the field's full text
 * together with the row position on every change.
 */
package com.ixdalio.examkit.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R
import com.google.android.material.textfield.TextInputLayout

class FillBlankViewHolder (itemView: View, listener: OnInputListener): RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<TextInputLayout>(R.id.item_input).editText?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // layoutPosition is read when the text changes, so a recycled holder reports the
                // row it currently shows rather than the one it was created for.
                listener.onInput(s.toString(), layoutPosition)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

}
