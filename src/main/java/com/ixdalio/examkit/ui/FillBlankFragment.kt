/*
 * Shows a fill-in-the-blank question as a list of inputs and reports the combined answer. The list
 * gets a FillBlankAdapter built from choicesModel and inputListener. Each edit reaches onInput,
 * which stores the text on that blank's choice and sends all blanks, joined by "##", to listener.
 */
package com.ixdalio.examkit.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R

class FillBlankFragment : BaseQuestionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_multiple_choice, container, false)
        // Hide the soft keyboard when the page itself is touched
        view.setOnTouchListener(object: View.OnTouchListener {
            // Runs for touches that reach the root view itself. Only ACTION_DOWN hides the
            // keyboard, using the window token of the view that has focus.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val windowToken = activity?.currentFocus?.windowToken
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                // Returning false leaves the event unconsumed, so normal touch handling still
                // runs.
                return false
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.question_choice_list).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.question_choice_list).adapter =
            FillBlankAdapter(choicesModel, inputListener)
    }

    private var inputListener: OnInputListener = object: OnInputListener{
        override fun onInput(text: String, index: Int) {
            choicesModel?.list?.also {
                it.get(index)?.also { choiceModel ->
                    if (choiceModel.choice.isNullOrEmpty() && text.isNullOrEmpty()) {
                        // This return leaves onInput itself, so a blank that stays empty sends no
                        // answer change.
                        return
                    }

                    choiceModel.choice = text
                    // Blanks are joined in list order with "##" between them. For "a", "", "c" the
                    // loop builds "##a####c", and replaceFirst then drops the leading separator,
                    // giving "a####c".
                    var asw = ""
                    choicesModel?.list?.forEach {
                        asw = asw + "##" + it.choice
                    }
                    asw = asw.replaceFirst("##", "")
                    listener?.onAnswerChanged(questionModel?.id?:"", asw)
                }
            }

        }
    }
}
