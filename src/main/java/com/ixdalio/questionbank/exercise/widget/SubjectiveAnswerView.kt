/*
 * Shows a text box for a subjective answer with a label and one action button in one of three
 * states. The public setters fill the input and pick the state. In Edit, the button saves: it
 * locks the input, moves to Modify and passes the text to onAnswerDone. In Modify, the button
 * unlocks the input back to Edit. View hides the button, so only another setter call leaves it.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting

class SubjectiveAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsAnswerView(context, attrs, defStyleAttr) {

    /**
     * Applies the shared ExerciseSetting text size to the input; the safe call skips it when the
     * input is not found.
     */
    override var updateTextSize: () -> Unit = {
        view.findViewById<EditText>(R.id.view_input)?.setTextSize(ExerciseSetting.textSize)
    }

    /**
     * Gets the input text on each save; it does nothing until a host assigns it.
     */
    override var onAnswerDone: (String) -> Unit = {}

    private enum class EditStatus {
        Edit, Modify, View
    }

    /**
     * Inflating with this as the root attaches the layout here, so view is this widget and lookups
     * search its children.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_subjective, this)
    private var editStatus: EditStatus = EditStatus.Edit

    /**
     * Locks the input before reporting, so the callback runs with the text already fixed in
     * Modify.
     */
    private val onSaveClick = OnClickListener {
        setEditStatus(EditStatus.Modify)
        view.findViewById<EditText>(R.id.view_input).apply {
            onAnswerDone(this.text.toString())
        }
    }

    private val onModifyClick = OnClickListener {
        setEditStatus(EditStatus.Edit)
    }

    /**
     * Each state sets the label, the enabled flag and the button together; Edit and Modify also
     * swap the button's listener, so one button serves both save and modify.
     */
    private fun setEditStatus(editStatus: EditStatus) {
        this.editStatus = editStatus
        when (editStatus) {
            EditStatus.Edit -> {
                view.findViewById<TextView>(R.id.view_label).text = "开始作答"
                view.findViewById<EditText>(R.id.view_input).isEnabled = true
                view.findViewById<TextView>(R.id.view_action).apply {
                    this.text = "保存"
                    visibility = View.VISIBLE
                    this.setOnClickListener(this@SubjectiveAnswerView.onSaveClick)
                }
            }
            EditStatus.Modify -> {
                view.findViewById<TextView>(R.id.view_label).text = "我的答案"
                view.findViewById<EditText>(R.id.view_input).isEnabled = false
                view.findViewById<TextView>(R.id.view_action).apply {
                    this.text = "修改"
                    visibility = View.VISIBLE
                    this.setOnClickListener(this@SubjectiveAnswerView.onModifyClick)
                }
            }
            EditStatus.View -> {
                view.findViewById<TextView>(R.id.view_label).text = "我的答案"
                view.findViewById<EditText>(R.id.view_input).isEnabled = false
                view.findViewById<TextView>(R.id.view_action).isVisible = false
            }
        }
    }

    /**
     * 编辑答案（可能保存/修改）
     *
     * @param userAnswer 用户答案
     */
    fun setEditAnswer(userAnswer: String) {
        view.findViewById<EditText>(R.id.view_input).setText(userAnswer)
        setEditStatus(EditStatus.Edit)
    }

    /**
     * 仅供修改答案（不能保存）
     */
    fun setModifyAnswer(userAnswer: String) {
        view.findViewById<EditText>(R.id.view_input).setText(userAnswer)
        setEditStatus(EditStatus.Modify)
    }

    /**
     * 仅供浏览（不能编辑）
     */
    fun setViewAnswer(userAnswer: String) {
        view.findViewById<EditText>(R.id.view_input).setText(userAnswer)
        setEditStatus(EditStatus.View)
    }
}
