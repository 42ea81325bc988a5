/*
 * Shared base for question pages. onAttach reads the index argument, looks the question up in the
 * host's questionList and keeps its choices, so the list must be filled before the fragment
 * attaches. onViewCreated then fills the type heading and the stem for every subclass. Subclasses
 * report answer changes through listener, which is null while detached or when the host does not
 * implement OnFragmentListener.
 */
package com.ixdalio.examkit.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixdalio.examkit.R
import com.ixdalio.examkit.net.PaperInfoModel.ChoicesModel
import com.ixdalio.examkit.net.PaperInfoModel.QuestionModel

/**
 * Base of the question pages. The page's question index comes in the "param1" argument; the
 * question itself is taken from the host ExamActivity's questionList, and answer changes go to the
 * host as its OnFragmentListener.
 */
abstract class BaseQuestionFragment : Fragment() {
    internal var listener: OnFragmentListener? = null
    internal var questionModel: QuestionModel? = null
    internal var choicesModel: ChoicesModel? = null
    internal var index = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnFragmentListener
        // A missing argument gives -1, getOrNull then returns null, and onViewCreated draws
        // nothing.
        index = arguments?.getInt("param1", -1) ?: -1
        questionModel = (context as? ExamActivity)?.questionList?.getOrNull(index)
        choicesModel = questionModel?.choices
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val question = questionModel ?: return
        // Shows a 1-based number, so index 0 is shown as question 1.
        view.findViewById<TextView>(R.id.question_type)?.text = getString(
            R.string.exam_format_question_type, index + 1, getString(typeName(question.questionType)))
        // A line-pair question carries its left-hand items after "##"; only the stem is shown here.
        view.findViewById<TextView>(R.id.question_content)?.text = question.question.split("##")[0]
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Any type string not listed, including an unknown one, is labeled as a question-and-answer
     * item.
     */
    private fun typeName(type: String): Int = when (type) {
        "single" -> R.string.exam_label_type_single
        "multi" -> R.string.exam_label_type_multi
        "judge" -> R.string.exam_label_type_judge
        "fill" -> R.string.exam_label_type_fill
        "line" -> R.string.exam_label_type_line
        else -> R.string.exam_label_type_qa
    }
}
