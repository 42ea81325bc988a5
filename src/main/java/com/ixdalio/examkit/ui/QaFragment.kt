/*
 * Shows a free-text answer question whose answer the user types. onCreateView inflates the layout
 * and hides the soft keyboard whenever the root view is touched. onViewCreated then puts any saved
 * answer from the base class's questionModel into the text field. After that, every edit is sent
 * to the base class's listener together with the question id.
 */
package com.ixdalio.examkit.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.ixdalio.examkit.R
import com.google.android.material.textfield.TextInputLayout

/**
 * Bundle key under which newQaFragment stores the question index.
 */
private const val ARG_PARAM1 = "param1"

/**
 * Use the [newQaFragment] factory method to
 * create an instance of this fragment.
 */
class QaFragment : BaseQuestionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.fragment_qa, container, false)
        // Registered on the root layout, so touches that reach the root can close the keyboard
        // without the text field handling them.
        layout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Hide the soft keyboard when touching outside the input
                        val token = activity?.currentFocus?.windowToken
                        val imm =
                            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(token, 2)
                    }
                }
                // Returning false leaves the touch unconsumed, so normal touch handling goes on
                // after the keyboard is hidden.
                return false
            }

        })
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved answer is restored before the TextWatcher is added, so this setText does not
        // report an edit back to the listener; an empty answer leaves the field untouched.
        questionModel?.myAnswer?.let { answer ->
            if (answer.isNotEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.qa_input_answer).let {
                    it.editText?.setText(answer)
                }
            }
        }
        requireView().findViewById<TextInputLayout>(R.id.qa_input_answer).let {
            it.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Every keystroke sends the whole current text, not the changed range; the id
                // falls back to an empty string when there is no questionModel.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    listener?.let {
                        it.onAnswerChanged(
                            questionModel?.id ?: "",
                            s.toString()
                        )
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }
    }
}

/**
 * Builds the fragment with the index stored under ARG_PARAM1 in its arguments.
 */
fun newQaFragment(index: Int) =
    QaFragment().apply {
        arguments = Bundle().apply {
            putInt(ARG_PARAM1, index)
        }
    }
