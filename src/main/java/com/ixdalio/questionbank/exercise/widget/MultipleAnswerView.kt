/*
 * Multiple-choice answer widget that keeps the chosen option codes as one concatenated string and
 * toggles an option on each tap. Every item view passed to setItemClick gets a listener that
 * switches the option's code badge between its plain and selected look, adds or removes that code
 * in the string, and passes the new string to onAnswerDone. showUserAnswer seeds the string, so
 * later taps build on a restored answer.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ixdalio.questionbank.R

class MultipleAnswerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbsChoiceAnswerView(context, attrs, defStyleAttr) {

    /**
     * Receives the whole answer string after every tap. The default does nothing, so taps report
     * nowhere until a caller assigns it.
     */
    override var onAnswerDone: ((answer: String) -> Unit) = {}

    private var userAnswer: String = ""

    /** A restored answer is where the next tap starts from. */
    override fun showUserAnswer(userAnswer: String) {
        super.showUserAnswer(userAnswer)
        this.userAnswer = userAnswer
    }

    override fun setItemClick(itemView: View) {
        itemView.setOnClickListener {
            val content = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            // Membership is a substring test on the concatenated codes. With userAnswer "AC",
            // tapping the item coded "C" takes this branch and leaves "A".
            if (userAnswer.contains(content)) {
                it.findViewById<TextView>(R.id.view_item_code)
                    .setBackgroundResource(R.drawable.bg_exercise_choice_item_sign)
                it.findViewById<TextView>(R.id.view_item_code).setTextColor(Color.BLACK)
                userAnswer = userAnswer.replace(content, "")
                onAnswerDone(userAnswer)
            } else {
                it.findViewById<TextView>(R.id.view_item_code)
                    .setBackgroundResource(R.drawable.bg_exercise_choice_item_sign_selected)
                it.findViewById<TextView>(R.id.view_item_code).setTextColor(Color.WHITE)
                userAnswer = userAnswer + content
                // keep the selected option codes in sorted order
                if (userAnswer.length > 1) {
                    // Example: "AC" plus a tap on "B" gives "ACB", and sorting turns it into
                    // "ABC".
                    val answersSort = userAnswer.toCharArray().sortedArray()
                    userAnswer = String(answersSort)
                }

                // Both selecting and deselecting an option report the current answer.
                onAnswerDone(userAnswer)
            }
        }
    }

}
