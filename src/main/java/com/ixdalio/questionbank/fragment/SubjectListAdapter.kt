/*
 * Binds subjects into checked text cells for the subject picker and reports taps by position. A
 * cell is checked when its id equals the preset subjectId or it is the last tapped position. The
 * first tap clears the preset id, so from then on only the tapped cell stays checked.
 */
package com.ixdalio.questionbank.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.SubjectListModel

class SubjectListAdapter(
    private val datas: ArrayList<SubjectListModel>,
    private var subjectId: String = "",
    private val listener: (position: Int) -> Unit
) : RecyclerView.Adapter<SubjectListAdapter.MViewHolder>() {

    /**
     * -1 means no tap yet, so only the preset subjectId can check a cell.
     */
    private var selectedPosition = -1

    override fun onBindViewHolder(holder: MViewHolder, position: Int) {
        holder.itemView.findViewById<CheckedTextView>(R.id.category_name).text = datas[position].name

        // With preset "s2", the s2 cell starts checked. After tapping position 0, subjectId is ""
        // and selectedPosition is 0, so only cell 0 is checked.
        holder.itemView.findViewById<CheckedTextView>(R.id.category_name).isChecked =
            subjectId == datas[position].id || selectedPosition == position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
        return MViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subject_list_category, parent, false),
            listener,
            this
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    inner class MViewHolder(
        itemView: View,
        listener: (position: Int) -> Unit,
        adapter: SubjectListAdapter
    ) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The listener runs before the selection changes; notifyDataSetChanged then
                // rebinds every cell so the old check mark clears.
                listener(layoutPosition)
                adapter.selectedPosition = layoutPosition
                // The inner class writes the adapter's own subjectId field.
                subjectId = ""
                adapter.notifyDataSetChanged()
            }
        }
    }
}
