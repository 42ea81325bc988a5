/*
 * Binds each choice of a multiple-choice question to a checkbox row. Each row shows the choice
 * text, tags the box with its code, and checks it when the fragment's userAnswer contains that
 * code. Check changes go to the OnChoiceListener through the view holder.
 */
package com.ixdalio.examkit.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R
import com.ixdalio.examkit.net.PaperInfoModel

class MultipleChoiceAdapter(
    private val fragment: MultipleChoiceFragment,
    private val questionModel: PaperInfoModel.QuestionModel?,
    private val listener: OnChoiceListener
) : RecyclerView.Adapter<MultipleChoiceViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MultipleChoiceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_multiple_choice, parent, false)

        return MultipleChoiceViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        // A missing question, choice set or list yields an empty list.
        return questionModel?.choices?.list?.size?:0
    }

    override fun onBindViewHolder(holder: MultipleChoiceViewHolder, position: Int) {
        // The position indexes questionModel's choice list, the same list that sets the item
        // count.
        questionModel?.choices?.list?.get(position)?.also { choiceModel ->
            holder.itemView.findViewById<CheckBox>(R.id.item_choice).text = choiceModel.choice
            holder.itemView.findViewById<CheckBox>(R.id.item_choice).tag = choiceModel.code
            // Checked state comes from the fragment's running answer, whether or not a saved
            // answer exists, so a recycled checkbox never keeps a stale state.
            holder.itemView.findViewById<CheckBox>(R.id.item_choice).isChecked =
                fragment.userAnswer.contains(choiceModel.code)
        }
    }
}
