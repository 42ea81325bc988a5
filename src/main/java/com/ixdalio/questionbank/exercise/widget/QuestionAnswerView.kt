/*
 * Shows the correct answer, the user's answer and a verdict label for objective questions,
 * colouring the user's answer green or red by correctness. Subjective questions return at once and
 * leave the layout untouched. Besides drawing, showAnswer writes answerStatus back onto
 * questionModel.userAnswerWrapper, so each call also classifies the answer as Unanswered, Right or
 * Wrong.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

class QuestionAnswerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val view = LayoutInflater.from(context).inflate(R.layout.view_question_answer, this)

    fun showAnswer(questionModel: QuestionModel) {
        if (questionModel.type == QuestionType.Subjective) {
            return
        }
        view.findViewById<TextView>(R.id.view_right_answer).text = "正确答案 ${questionModel.answer}"

        val userAnswer = questionModel.userAnswerWrapper.showAnswer
        view.findViewById<TextView>(R.id.view_user_answer).apply {
            // The colour is set only when an answer exists. The not-answered branch keeps whatever
            // text colour the view already had.
            this.text = if (userAnswer.isNullOrBlank()) {
                "本题未作答"
            } else {
                this.setTextColor(
                    if (questionModel.userAnswerWrapper.isAnswerRight) {
                        Color.GREEN
                    } else {
                        Color.RED
                    }
                )
                "你的答案 $userAnswer"
            }
        }

        val answerLabelView = view.findViewById<TextView>(R.id.view_answer_label)
        with(questionModel.userAnswerWrapper) {
            // Uses the same blank test as above. A blank answer is Unanswered and hides the label;
            // otherwise isAnswerRight picks Right or Wrong and shows the label.
            val labelText = if (showAnswer.isNullOrBlank()) {
                answerStatus = AnswerStatue.Unanswered
                answerLabelView.visibility = GONE
                ""
            } else {
                if (isAnswerRight) {
                    answerStatus = AnswerStatue.Right
                    answerLabelView.visibility = VISIBLE
                    answerLabelView.setTextColor(Color.parseColor("#003096"))
                    "你的回答正确"
                } else {
                    answerStatus = AnswerStatue.Wrong
                    answerLabelView.visibility = VISIBLE
                    answerLabelView.setTextColor(Color.RED)
                    "回答错误"
                }
            }

            answerLabelView.text = labelText
        }
    }
}
