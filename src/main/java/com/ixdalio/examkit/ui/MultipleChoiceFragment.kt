/*
 * Shows a multiple-choice question as a checkbox list and keeps the answer as a string of checked
 * codes in userAnswer. The adapter reads userAnswer to set each box. choiceListener updates it and
 * reports it through listener whenever a box changes.
 */
package com.ixdalio.examkit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R

class MultipleChoiceFragment : BaseQuestionFragment() {
    /**
     * Internal so that MultipleChoiceAdapter can read it when binding rows.
     */
    internal var userAnswer = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_multiple_choice,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.question_choice_list).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.question_choice_list).adapter =
            MultipleChoiceAdapter(this@MultipleChoiceFragment, questionModel, choiceListener)

        // This is set after the adapter is attached. Rows are bound in a later layout pass, so
        // they see the saved answer.
        userAnswer = questionModel?.myAnswer?:""
    }

    private var choiceListener: OnChoiceListener = object : OnChoiceListener{
        override fun onChecked(isChecked: Boolean, index: Int) {
            choicesModel?.list?.also {
                it.get(index)?.also { choiceModel ->
                    if (isChecked) {
                        if (!userAnswer.contains(choiceModel.code)) {
                            // Codes are appended in the order boxes are checked: checking A then C
                            // gives "AC", and unchecking A then gives "C".
                            userAnswer += choiceModel.code
                        }
                    } else {
                        userAnswer = userAnswer.replace(choiceModel.code, "")
                    }
                    listener?.onAnswerChanged(questionModel?.id?:"", userAnswer)
                }
            }

        }
    }

}
