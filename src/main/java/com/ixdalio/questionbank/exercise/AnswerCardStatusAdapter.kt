/*
 * Lists answer-card status entries, each row pairing a text label with an image from the same
 * AnswerCardGroupShowInfo; the rows take no clicks.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

internal class AnswerCardStatusAdapter(
    private val infoList: List<AnswerCardGroupShowInfo>
) : RecyclerView.Adapter<AnswerCardStatusViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerCardStatusViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AnswerCardStatusViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: AnswerCardStatusViewHolder, position: Int) {
        // Each bind sets both the text and the image, so a recycled row shows nothing left over
        // from its previous entry.
        infoList[position].let {
            holder.statusView.text = it.content
            // bgRes serves as the image here; 0 clears the image.
            holder.imageView.setImageResource(it.bgRes)
        }
    }

    override fun getItemCount(): Int {
        return infoList.size
    }
}
