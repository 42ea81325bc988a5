/*
 * Button that reveals the question analysis. When its action view is clicked, it runs the caller's
 * listener and then hides this whole view.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R

class QuestionAnalyzeButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val view =
        LayoutInflater.from(context).inflate(R.layout.view_question_analyze_button, this)

    /**
     * Replaces any listener set earlier. The listener runs before the view turns GONE.
     */
    fun onButtonClick(listener: () -> Unit) {
        view.findViewById<TextView>(R.id.view_action).setOnClickListener {
            listener()
            this.visibility = GONE
        }
    }

}
