/*
 * Practice-mode header with the same question type label and "current/total" counter with progress
 * bar as the exam bar, but without a countdown or timer. The safe calls skip any view the layout
 * does not contain.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.QuestionType

class ExerciseProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val view =
        LayoutInflater.from(context).inflate(R.layout.view_exercise_progress_bar, this)

    fun setQuestionType(type: QuestionType) {
        view.findViewById<TextView>(R.id.view_question_type)?.apply {
            text = type.description
        }
    }

    /**
     * max is assigned before progress, so a count above the old max is not clamped, for example
     * when going from 5/5 to 6/8.
     */
    fun setQuestionNumber(currentNumber: Int, totalNumber: Int) {
        val text = "$currentNumber/$totalNumber"
        view.findViewById<TextView>(R.id.view_question_number)?.apply {
            this.text = text
        }

        view.findViewById<ProgressBar>(R.id.view_progress)?.apply {
            max = totalNumber
            progress = currentNumber
        }
    }
}
