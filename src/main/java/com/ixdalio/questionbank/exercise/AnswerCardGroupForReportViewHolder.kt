package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R

/**
 * The score header row of a report's answer card; AnswerCardGroupAdapter fills its views.
 */
internal class AnswerCardGroupForReportViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    inflater.inflate(R.layout.item_answer_card_report, parent, false)
)
