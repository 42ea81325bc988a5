/*
 * Bottom-sheet answer card for the question bank. The two show functions store an ExerciseSolution
 * and an addition in the arguments. onViewCreated reads them back and builds the grouped list from
 * the host's getQuestionList. Tapping a question sends its questionNumber to the host and closes
 * the sheet. For an exam, a button that hands in the paper or shows the score closes the sheet and
 * then calls the host.
 */
package com.ixdalio.questionbank.exercise

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 答题卡：按题型列出已载入的题目编号与作答状态。点题号跳到该题；考试时可从这里交卷。
 * The host activity must implement AnswerCardDialogListener.
 */
class AnswerCardDialogFragment : BottomSheetDialogFragment() {

    companion object {
        private const val ARG_SOLUTION = "solution"
        private const val ARG_ADDITION = "addition"

        /**
         * Shows the plain answer card with no extra mode.
         */
        fun showAnswerCardDialog(manager: FragmentManager, solution: ExerciseSolution) {
            newInstance(solution, ExerciseSolutionAddition.None).show(manager, "AnswerCardDialogFragment")
        }

        /**
         * 错题解析的答题卡：按已查看、未查看显示
         */
        fun showAnswerCardDialogForWrong(manager: FragmentManager) {
            newInstance(ExerciseSolution.Analyze, ExerciseSolutionAddition.WrongAnalyze)
                .show(manager, "AnswerCardDialogFragment")
        }

        /**
         * Both values travel in the arguments bundle, so the sheet keeps its mode when the
         * fragment is recreated.
         */
        private fun newInstance(solution: ExerciseSolution, addition: ExerciseSolutionAddition) =
            AnswerCardDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_SOLUTION, solution)
                    putSerializable(ARG_ADDITION, addition)
                }
            }
    }

    private var listener: AnswerCardDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails here, when the fragment attaches.
        if (context is AnswerCardDialogListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement AnswerCardDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_answer_card_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments fall back to plain exercise mode and no extra mode.
        val solution = arguments?.getSerializable(ARG_SOLUTION) as ExerciseSolution? ?: ExerciseSolution.Exercise
        val addition = arguments?.getSerializable(ARG_ADDITION) as ExerciseSolutionAddition? ?: ExerciseSolutionAddition.None
        view.findViewById<RecyclerView>(R.id.answer_card_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The map comes from the host as it is now; questions loaded after the sheet opens do
            // not appear.
            adapter = AnswerCardGroupAdapter(solution, listener?.getQuestionList(), addition) { questionModel ->
                listener?.onAnswerCardClicked(questionModel.questionNumber)
                dismiss()
            }
        }
        // Only an exam is handed in from the answer card
        view.findViewById<Button>(R.id.answer_card_submit).apply {
            // Only the two exam modes show the button; ExamScore labels it for viewing the score.
            visibility = if (solution == ExerciseSolution.Exam || solution == ExerciseSolution.ExamScore) View.VISIBLE else View.GONE
            text = if (solution == ExerciseSolution.ExamScore) "查看成绩" else "交卷"
            setOnClickListener {
                // Taken before dismiss so the host still gets the call even if dismissing clears
                // listener first.
                val host = listener
                dismiss()
                host?.onAnswerCardSubmitPaperClicked(it)
            }
        }
    }

    /**
     * onAnswerCardSubmitPaperClicked has an empty default, so hosts that never show the button
     * need not override it.
     */
    interface AnswerCardDialogListener {
        // 已载入的题目，按题型分组
        fun getQuestionList(): Map<QuestionType, List<QuestionModel>>
        // 点击了题号
        fun onAnswerCardClicked(questionNumber: Int)
        // 点击了交卷
        fun onAnswerCardSubmitPaperClicked(view: View) {
        }
    }
}
