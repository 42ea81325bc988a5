/*
 * Adapter that gives one input row for each choice of a fill-in question. Binding puts the
 * choice's code in the hint and its current choice text in the field. Each holder gets the
 * listener, which is what receives the user's typing.
 */
package com.ixdalio.examkit.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R
import com.ixdalio.examkit.net.PaperInfoModel
import com.google.android.material.textfield.TextInputLayout

/**
 * One input row per blank; the hint names the blank, e.g. "( A )", and the row shows what was
 * already typed into it.
 */
class FillBlankAdapter(
    private val choicesModel: PaperInfoModel.ChoicesModel?,
    private val listener: OnInputListener
) : RecyclerView.Adapter<FillBlankViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FillBlankViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fill_blank, parent, false)
        return FillBlankViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        // A null model or list gives zero rows.
        return choicesModel?.list?.size ?: 0
    }

    override fun onBindViewHolder(holder: FillBlankViewHolder, position: Int) {
        choicesModel?.list?.get(position)?.also { choiceModel ->
            holder.itemView.findViewById<TextInputLayout>(R.id.item_input).let {
                it.hint = choiceModel.code
                // Writes only when the text differs, so a rebind with the same text leaves the
                // field and its cursor as they are.
                if (it.editText?.text?.toString() != choiceModel.choice) {
                    it.editText?.setText(choiceModel.choice)
                }
            }
        }
    }
}
