/*
 * Shows a question's answer statistics: answer count, correct rate, a semicircular progress bar
 * and the fallibility text, with each number's unit suffix drawn at half size.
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

class QuestionStatisticSiteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_question_statistic_site, this)

    fun showStatistic(questionModel: QuestionModel) {
        val count = questionModel.statistic.count.toString()
        SpannableStringBuilder(count + "次").also {
            // The span starts after the digits, so a count of 12 gives "12次" with only "次" shrunk
            // (range 2 to 3).
            it.setSpan(RelativeSizeSpan(0.5f), count.length, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            view.findViewById<TextView>(R.id.view_statistic_answer_count).text = it
        }

        val rightRate = questionModel.statistic.rightRate
        // Without '%', one is appended and percentIndex moves to the old length, so "80" becomes
        // "80%" with the span at 2 to 3.
        var percentIndex = rightRate.indexOf('%')
        val rightRatePercent = if (percentIndex == -1) {
            percentIndex = rightRate.length
            "$rightRate%"
        } else {
            rightRate
        }
        SpannableStringBuilder(rightRatePercent).also {
            it.setSpan(RelativeSizeSpan(0.5f), percentIndex, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            view.findViewById<TextView>(R.id.view_statistic_right_rate).text = it
        }


        view.findViewById<SemicircularProgressBar>(R.id.view_statistic_progress).also {
            it.progressMax = 100
            // substringBefore returns the whole string when '%' is absent, so "80" and "80%" both
            // give progress 80 of 100.
            val substringBefore = rightRate.substringBefore('%')
            it.progress = substringBefore.toInt()
        }

        view.findViewById<TextView>(R.id.view_statistic_error_item).text = questionModel.statistic.fallibility

    }
}
