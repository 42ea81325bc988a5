/*
 * Inflates a layout into this FrameLayout and fills two of its TextViews from the statistic of a
 * QuestionModel: the answer count and the plain count. Each number is shown followed by the "次"
 * suffix, and the suffix is drawn at half size. showStatistic can be called again at any time,
 * because it looks up both views on each call.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.QuestionModel

class QuestionStatisticSubjectiveView : FrameLayout {

    private val view: View

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // view is this FrameLayout and findViewById searches the inflated children.
        view = LayoutInflater.from(context).inflate(R.layout.view_question_statistic_subjectve, this)
    }

    private fun showCount(view: TextView, count: Int) {
        val countStr = count.toString()
        val countBuilder = SpannableStringBuilder(countStr + "次")
        // The span runs from the end of the digits to the end of the text, so only the suffix
        // shrinks; for count 12 the text is "12次" and the span covers index 2 to 3.
        countBuilder.setSpan(RelativeSizeSpan(0.5f), countStr.length, countBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        view.text = countBuilder
    }

    fun showStatistic(questionModel: QuestionModel) {
        view.findViewById<TextView>(R.id.view_statistic_answer_count).apply {
            showCount(this, questionModel.statistic.answerCount)
        }

        view.findViewById<TextView>(R.id.view_statistic_site_count).apply {
            showCount(this, questionModel.statistic.count)
        }

    }
}
