/*
 * Shows a subjective question's written answer and, in exam-score mode, lets the user enter and
 * save a score for it. Through setEditStatus, the score editor switches between Edit (input
 * enabled, save label) and Modify (input locked, modify label). Typing writes the parsed score
 * straight into questionModel.questionScore.userScore, and the button then checks it with
 * isUserScoreValid and records isUserScoreSaved. The text-size listener is registered in init
 * before the layout is inflated, so it goes through a lambda that is assigned afterwards.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.helper.widget.Layer
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.QuestionModel

class QuestionAnswerSubjectiveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var updateTextSize: (() -> Unit)? = null

    init {
        ExerciseSetting.addTextSizeChangedListener {
            updateTextSize?.invoke()
        }
        updateTextSize = {
            this.view.findViewById<TextView>(R.id.view_user_answer)
                ?.setTextSize(ExerciseSetting.textSize.toFloat())
        }
    }

    private val view =
        LayoutInflater.from(context).inflate(R.layout.view_question_answer_subjective, this)
    /**
     * Starts in Edit. showExamScore switches to Modify only when a saved score exists.
     */
    private var editStatus: EditStatus = EditStatus.Edit

    private fun setEditStatus(value: EditStatus) {
        editStatus = value
        when (editStatus) {
            EditStatus.Edit -> {
                view.findViewById<EditText>(R.id.view_score_input).isEnabled = true
                view.findViewById<TextView>(R.id.view_score_save).text = "保 存"
            }
            EditStatus.Modify -> {
                view.findViewById<EditText>(R.id.view_score_input).isEnabled = false
                view.findViewById<TextView>(R.id.view_score_save).text = "修 改"
            }
        }
    }

    fun showAnswer(questionModel: QuestionModel) {
        val userAnswer = questionModel.userAnswerWrapper.showAnswer
        // A null or blank answer shows a fixed not-answered message instead. showExamScore makes
        // no such check.
        view.findViewById<TextView>(R.id.view_user_answer).text =
            if (userAnswer.isNullOrBlank()) "本提未作答" else userAnswer
        // Plain answer mode hides the whole score layer.
        view.findViewById<Layer>(R.id.view_score_layer).visibility = View.GONE
    }

    fun showExamScore(questionModel: QuestionModel) {
        view.findViewById<TextView>(R.id.view_user_answer).text =
            questionModel.userAnswerWrapper.showAnswer
        view.findViewById<Layer>(R.id.view_score_layer).visibility = View.VISIBLE
        // The total is shown as a whole number, so a score of 7.5 displays as 7.
        view.findViewById<TextView>(R.id.view_score).text =
            "总分：${questionModel.questionScore.score.toInt()}分"
        // A score saved earlier is put back into the input and locked. Otherwise the status stays
        // as it is.
        if (questionModel.questionScore.isUserScoreSaved) {
            view.findViewById<EditText>(R.id.view_score_input)
                .setText(questionModel.questionScore.userScore.toString())
            setEditStatus(EditStatus.Modify)
        }

        // Registered after the setText above, so the restored score is not parsed again by this
        // watcher.
        view.findViewById<EditText>(R.id.view_score_input)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke overwrites userScore. Text that is not a number, such as
                    // "abc", stores 0.0.
                    questionModel.questionScore.userScore = s?.toString()?.toDoubleOrNull() ?: 0.0
                }

            })

        // One button serves both states: in Edit it tries to save, and in Modify it only unlocks
        // the input.
        view.findViewById<TextView>(R.id.view_score_save).setOnClickListener {
            when (editStatus) {
                EditStatus.Edit -> {
                    // Checks the score the watcher has already written. An invalid score clears
                    // the saved flag and stays in Edit so the user can retype it.
                    if (questionModel.questionScore.isUserScoreValid()) {
                        questionModel.questionScore.isUserScoreSaved = true
                        Toast.makeText(view.context, "分数已保存", Toast.LENGTH_SHORT).show()
                        setEditStatus(EditStatus.Modify)
                    } else {
                        questionModel.questionScore.isUserScoreSaved = false
                        Toast.makeText(view.context, "评分无效，请重新评分", Toast.LENGTH_SHORT).show()
                    }
                }
                EditStatus.Modify -> {
                    // Unlocking does not clear isUserScoreSaved. The flag changes only on the next
                    // save attempt.
                    setEditStatus(EditStatus.Edit)
                }
            }
        }
    }

    private enum class EditStatus {
        Edit, Modify
    }

}
