/*
 * Answer card for the exam. At view creation it reads the paper summary and question list straight
 * from the host ExamActivity, shows one summary line per question type present, and lays the
 * questions out five to a row. Each cell's background shows marked, answered or unanswered state.
 * Taps report the cell's 0-based position to the host through OnAnswerCardFragmentListener, so
 * that position must match the host's question index.
 */
package com.ixdalio.examkit.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R
import com.ixdalio.examkit.net.EXAM_QUESTION_MARK_MARK
import com.ixdalio.examkit.net.PaperInfoModel

/**
 * 答题卡: the paper's summary and one numbered cell per question, showing whether it is answered
 * or marked. Tapping a cell asks the host to show that question.
 */
class AnswerCardFragment : Fragment() {

    /**
     * Implemented by the host activity; index is the 0-based position in questionList.
     */
    interface OnAnswerCardFragmentListener {
        fun onQuestionSelected(index: Int)
    }

    private var listener: OnAnswerCardFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener leaves it null, so cell taps do nothing.
        listener = context as? OnAnswerCardFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_answer_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Under any host other than ExamActivity the summary and list stay empty.
        val examActivity = activity as? ExamActivity ?: return
        view.findViewById<TextView>(R.id.answer_card_summary).text = summaryText(examActivity.summary)
        view.findViewById<RecyclerView>(R.id.answer_card_list).let {
            // Five question numbers per row.
            it.layoutManager = GridLayoutManager(context, 5)
            it.adapter = CardAdapter(examActivity.questionList)
        }
    }

    /**
     * A null summary yields an empty string.
     */
    private fun summaryText(summary: PaperInfoModel.SummaryModel?): String {
        summary ?: return ""
        // Only types with more than zero items get a line; a null attribute counts as zero, which
        // makes the later !! hold. For example, single with 10 items and judge with 5 items give
        // two lines joined by a newline, and the other four types are left out.
        val parts = listOf(
            R.string.exam_label_type_single to summary.single,
            R.string.exam_label_type_multi to summary.multiple,
            R.string.exam_label_type_judge to summary.judge,
            R.string.exam_label_type_fill to summary.fill,
            R.string.exam_label_type_line to summary.line,
            R.string.exam_label_type_qa to summary.qa
        ).filter { (it.second?.items ?: 0) > 0 }.map { (name, attribute) ->
            getString(R.string.exam_format_summary_item, getString(name), attribute!!.items, attribute.score)
        }
        return parts.joinToString("\n")
    }

    private inner class CardAdapter(private val questions: List<PaperInfoModel.QuestionModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_answer_card, parent, false)
            // Plain holder; the number view is looked up again on every bind.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = questions.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val question = questions[position]
            holder.itemView.findViewById<TextView>(R.id.answer_card_number).let {
                it.text = (position + 1).toString()
                // Checked in order: a marked question shows as marked even when it has an answer,
                // and an empty myAnswer shows as unanswered.
                it.setBackgroundResource(
                    when {
                        question.mark == EXAM_QUESTION_MARK_MARK -> R.drawable.exam_card_marked
                        question.myAnswer.isNotEmpty() -> R.drawable.exam_card_answered
                        else -> R.drawable.exam_card_unanswered
                    }
                )
            }
            // Reads the position at click time instead of the bound position, which can be stale
            // after the list changes.
            holder.itemView.setOnClickListener {
                // NO_POSITION (-1) while an update is pending; such clicks are skipped.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener?.onQuestionSelected(holder.adapterPosition)
                }
            }
        }
    }
}

/**
 * Creates the fragment without arguments; all data comes from the host at view creation.
 */
fun newAnswerCardFragment() = AnswerCardFragment()
