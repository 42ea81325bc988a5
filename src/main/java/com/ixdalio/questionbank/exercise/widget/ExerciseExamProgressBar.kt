/*
 * Exam-mode header that shows the question type, a "current/total" counter with a progress bar, a
 * countdown progress bar and a timer view. Callers push values in. The class keeps no state beyond
 * the inflated layout.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.QuestionType

class ExerciseExamProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * inflate with a root attaches the layout and returns the root, so view is this FrameLayout.
     */
    private val view =
        LayoutInflater.from(context).inflate(R.layout.view_exercise_exam_progress_bar, this)

    fun setQuestionType(type: QuestionType) {
        view.findViewById<TextView>(R.id.view_question_type)?.apply {
            text = type.description
        }
    }

    /**
     * For question 3 of 10 the label reads "3/10" and the bar gets max 10 and progress 3. max is
     * set first, so the new progress is not clamped by an older, smaller max.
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

    fun setCountDownProgress(current: Int, total: Int) {
        view.findViewById<ProgressBar>(R.id.view_count_down_progress)?.apply {
            max = total
            progress = current
        }
    }

    /**
     * Clears the countdown flag, then hides both timer-related views.
     */
    fun hideTimer() {
        view.findViewById<TimerTextView>(R.id.view_timer)?.countdownGo = false
        view.findViewById<TimerTextView>(R.id.view_timer)?.visibility = View.GONE

        view.findViewById<ProgressBar>(R.id.view_count_down_progress)?.visibility = View.GONE
    }

    /**
     * The type is non-null, so this getter throws if the layout has no view_timer.
     */
    val timer: TimerTextView get() = view.findViewById<TimerTextView>(R.id.view_timer)
}
