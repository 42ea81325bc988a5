/*
 * Answer view for choice questions that builds one inflated row per ChoiceModel and marks each row
 * by whether its code text appears in an answer string. setChoiceList must run first, because
 * itemViewList is what the show methods and the text-size callback iterate. Subclasses decide
 * click handling through setItemClick. showRightAnswer and showDisplayUserAnswer remove those
 * click listeners, which leaves the rows read-only.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.ChoiceModel

abstract class AbsChoiceAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsAnswerView(context, attrs, defStyleAttr) {

    /**
     * Holds the rows in the same order they were added as children.
     */
    protected val itemViewList = ArrayList<View>()

    /**
     * Rows without a view_item_content TextView are skipped. setTextSize(float) reads the value as
     * sp.
     */
    override var updateTextSize: () -> Unit = {
        itemViewList.forEach {
            it.findViewById<TextView>(R.id.view_item_content)?.setTextSize(
                ExerciseSetting.textSize
            )
        }
    }

    protected enum class ItemChoiceStatus { Normal, Selected, Right, RightUncheck, Wrong }

    /**
     * Membership is a substring test on the code text. For answer "AC" and userAnswer "AB", A is
     * Right, B is Wrong, C is RightUncheck and any other code is Normal.
     */
    fun showRightAnswer(answer: String, userAnswer: String) {
        itemViewList.forEach {
            it.setOnClickListener(null)
            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            updateItemStatus(
                it,
                if (answer.contains(code)) if (userAnswer.contains(code)) ItemChoiceStatus.Right else ItemChoiceStatus.RightUncheck
                else if (userAnswer.contains(code)) ItemChoiceStatus.Wrong else ItemChoiceStatus.Normal
            )
        }
    }

    /**
     * Unlike the other two show methods, this one keeps the click listeners, so the selection can
     * still change. Subclasses may override it.
     */
    open fun showUserAnswer(userAnswer: String) {
        itemViewList.forEach {
            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            updateItemStatus(
                it,
                if (userAnswer.contains(code)) ItemChoiceStatus.Selected else ItemChoiceStatus.Normal
            )
        }
    }

    fun showDisplayUserAnswer(userAnswer: String) {
        itemViewList.forEach {
            it.setOnClickListener(null)
            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            updateItemStatus(
                it,
                if (userAnswer.contains(code)) ItemChoiceStatus.Selected else ItemChoiceStatus.Normal
            )
        }
    }

    /**
     * Old rows are cleared first, so calling this again replaces the choices instead of appending
     * to them.
     */
    fun setChoiceList(list: List<ChoiceModel>) {
        itemViewList.clear()
        removeAllViews()
        orientation = VERTICAL
        list.forEach { choiceModel ->
            View.inflate(context, R.layout.view_item_choice, null).apply {
                findViewById<TextView>(R.id.view_item_code).text = choiceModel.code
                updateItemStatus(this, ItemChoiceStatus.Normal)
                findViewById<TextView>(R.id.view_item_content).text = choiceModel.content
                findViewById<QuestionImageView>(R.id.view_image).apply {
                    // A null list, or one holding only blank entries, hides the image view.
                    // Otherwise only the non-blank entries are passed on.
                    visibility = choiceModel.imageList?.filter { it.isNotBlank() }?.let {
                        if (it.isNotEmpty()) {
                            setImageList(it)
                            View.VISIBLE
                        } else View.GONE
                    } ?: View.GONE
                }

                // The click handler is set before the row is stored and added, so every listed row
                // has one.
                setItemClick(this)
                itemViewList.add(this)
                addView(this)
            }
        }
    }

    abstract fun setItemClick(itemView: View)

    protected fun updateItemStatus(itemView: View, status: ItemChoiceStatus) {
        itemView.findViewById<TextView>(R.id.view_item_code).apply {
            setBackgroundResource(
                when (status) {
                    ItemChoiceStatus.Selected -> R.drawable.bg_exercise_choice_item_sign_selected
                    ItemChoiceStatus.Right -> R.drawable.bg_exercise_choice_item_sign_right
                    ItemChoiceStatus.RightUncheck -> R.drawable.bg_exercise_choice_item_sign_right_uncheck
                    ItemChoiceStatus.Wrong -> R.drawable.bg_exercise_choice_item_sign_wrong
                    else -> R.drawable.bg_exercise_choice_item_sign
                }
            )
            setTextColor(
                if (status == ItemChoiceStatus.Normal || status == ItemChoiceStatus.RightUncheck) {
                    Color.BLACK
                } else {
                    Color.WHITE
                }
            )
        }

    }
}
