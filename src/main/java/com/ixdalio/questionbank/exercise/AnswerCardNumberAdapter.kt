/*
 * Shows each AnswerCardGroupShowInfo as a clickable number cell and reports each click as that
 * cell's number.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

internal class AnswerCardNumberAdapter(
    private val infoList: List<AnswerCardGroupShowInfo>,
    private val onNumberClick: (Int) -> Unit
) : RecyclerView.Adapter<AnswerCardNumberViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerCardNumberViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A click maps its position back to the cell's content parsed as an Int, so "12" gives 12;
        // content that is not a number throws NumberFormatException.
        return AnswerCardNumberViewHolder(inflater, parent) { position ->
            onNumberClick(infoList[position].content.toInt())
        }
    }

    override fun onBindViewHolder(holder: AnswerCardNumberViewHolder, position: Int) {
        holder.numberView.apply {
            val info = infoList[position]
            text = info.content
            // A bgRes of 0 removes the background, so a recycled cell keeps none from before.
            setBackgroundResource(info.bgRes)
            setTextColor(info.contentColor)
        }
    }

    override fun getItemCount(): Int {
        return infoList.size
    }
}
