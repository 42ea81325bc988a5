/*
 * Holds the views of one answer-card group row: a type label, a count label, and two nested
 * RecyclerViews, one for question numbers and one for statuses.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R

/**
 * The row is inflated without attaching it to the parent, because RecyclerView adds it itself.
 */
internal class AnswerCardGroupViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    inflater.inflate(R.layout.item_answer_card_question_group, parent, false)
) {
    internal val typeView: TextView = itemView.findViewById(R.id.item_question_type)
    internal val countView: TextView = itemView.findViewById(R.id.item_question_count)
    internal val numberListView: RecyclerView = itemView.findViewById(R.id.item_question_number_list)
    internal val statusListView: RecyclerView = itemView.findViewById(R.id.item_question_status_list)
}
