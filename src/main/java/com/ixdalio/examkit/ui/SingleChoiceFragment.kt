/*
 * Shows a single-choice question. onViewCreated adds one radio button to a RadioGroup for each
 * entry in choicesModel, checks the button whose code equals the saved answer, and only then
 * attaches the change listener. Each selection is reported through the base class's listener as
 * the choice code stored in the button's tag.
 */
package com.ixdalio.examkit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ixdalio.examkit.R

private const val ARG_PARAM1 = "param1"

/**
 * Use the [newSingleChoiceFragment] factory method to
 * create an instance of this fragment.
 */
class SingleChoiceFragment : BaseQuestionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_single_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        choicesModel?.list?.forEachIndexed { i, it ->
            val myAnswer = questionModel?.myAnswer
            val radio = View.inflate(context, R.layout.item_single_choice, null) as RadioButton
            // Every button is inflated from the same layout and so starts with the same id; adding
            // the index makes the ids distinct. For example, the third choice gets base id + 2, so
            // the RadioGroup can keep exactly one button checked.
            radio.id += i
            radio.text = it.choice
            // The choice code goes in the tag, and onCheckedChanged reads it back as the reported
            // answer.
            radio.tag = it.code
            requireView().findViewById<RadioGroup>(R.id.question_choice_list).addView(radio)
            // The saved answer is checked before the listener is set, so restoring it is not
            // reported as a change.
            if (myAnswer == it.code) {
                radio.isChecked = true
            }
        }
        requireView().findViewById<RadioGroup>(R.id.question_choice_list).let {
            it.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    // The checked button is looked up by id, which relies on the distinct ids
                    // given above.
                    val radio = group.findViewById<RadioButton>(checkedId)
                    listener?.let {
                        it.onAnswerChanged(
                            questionModel?.id ?: "",
                            radio.tag as String
                        )
                    }
                }
            })
        }
    }
}

fun newSingleChoiceFragment(index: Int) =
    SingleChoiceFragment().apply {
        arguments = Bundle().apply {
            putInt(ARG_PARAM1, index)
        }
    }
