package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R

internal class AnswerCardNumberViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    onItemClick: (Int) -> Unit
) : RecyclerView.ViewHolder(
    inflater.inflate(R.layout.item_answer_card_question_number, parent, false)
) {
    /**
     * Only the number text is clickable, not the whole row.
     */
    internal val numberView: TextView = itemView.findViewById(R.id.item_question_number)

    init {
        numberView.setOnClickListener {
            // adapterPosition is NO_POSITION (-1) while an update is pending, which the list
            // lookup cannot take, so such clicks are skipped.
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(position)
            }
        }
    }
}
