/*
 * Base for answer views. On construction it adds a callback to ExerciseSetting that runs the
 * subclass's updateTextSize each time the stored text size changes.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting

abstract class AbsAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        ExerciseSetting.addTextSizeChangedListener {
            updateTextSize?.invoke()
        }
    }

    abstract var updateTextSize: () -> Unit

    abstract var onAnswerDone: (String) -> Unit
}
