/*
 * Shows a question's analysis text and images, and keeps the analysis text size in step with the
 * exercise setting. The init block registers with ExerciseSetting before the layout property below
 * is inflated. Because of that, the listener calls through the nullable updateTextSize lambda,
 * which looks up the text view only when it is invoked.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.QuestionModel

class QuestionAnalyzeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var updateTextSize: (() -> Unit)? = null

    init {
        ExerciseSetting.addTextSizeChangedListener({
            updateTextSize?.invoke()
        })
        updateTextSize = {
            view.findViewById<TextView>(R.id.view_analyze)
                ?.setTextSize(ExerciseSetting.textSize.toFloat())
        }
    }

    private val view = LayoutInflater.from(context).inflate(R.layout.view_question_analyze, this)

    /**
     * Fills text and images from questionModel.analyze. The text size is not applied here, only
     * when the setting changes later.
     */
    fun showAnalyze(questionModel: QuestionModel) {
        view.findViewById<TextView>(R.id.view_analyze).text = questionModel.analyze.contentText
        view.findViewById<QuestionImageView>(R.id.view_image)
            .setImageList(questionModel.analyze.imageList)
    }
}
