/*
 * Builds the confirmation dialogs for the exercise and exam screens, plus one shared loading
 * dialog. Each public dialog method fills a DialogInfo with a picture resource and one or two
 * DialogButtonInfo entries, then passes it to showDialog. showDialog inflates one common layout,
 * sets the picture and button styles, and wires the clicks. The loading dialog is separate: its
 * only state is the single instance held in loadingDialog, so repeated calls replace or hide it
 * instead of stacking several.
 */
package com.ixdalio.questionbank.exercise

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.ixdalio.questionbank.R

object QuestionDialog {
    /**
     * Holds the most recently created loading dialog. It stays referenced after it is dismissed,
     * which is why loadingDialog checks isShowing before dismissing it.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Passing show = false only hides any visible loading dialog. Passing show = true first hides
     * the old one and then shows a new one, so two calls in a row still leave just one dialog on
     * screen.
     */
    fun loadingDialog(context: Context, show: Boolean = true) {
        loadingDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        if (show) {
            val dialog =
                AlertDialog.Builder(context).setMessage("加载中").setCancelable(false).create()
            loadingDialog = dialog
            dialog.show()
        }
    }


    /**
     * In the two-button dialogs the first lambda always goes to the positive button and the second
     * to the negative one, whatever their labels say. For example, in examSubmitPaperDialog
     * positiveClick is the submit action and negativeClick keeps the exam going.
     */
    fun chapterLastDialog(
        content: Context,
        positiveClick: () -> Unit,
        negativeClick: () -> Unit
    ) {
        val info = DialogInfo(
            R.drawable.bg_dialog_chapter_last,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "退出", positiveClick),
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "重新答题", negativeClick)
        )
        showDialog(content, info)
    }

    fun wrongLastDialog(
        content: Context,
        positiveClick: () -> Unit,
        negativeClick: () -> Unit
    ) {
        // Uses the same picture as chapterLastDialog; only the negative button label differs.
        val info = DialogInfo(
            R.drawable.bg_dialog_chapter_last,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "退出", positiveClick),
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "取消", negativeClick)
        )
        showDialog(content, info)
    }

    fun exerciseExitDialog(
        content: Context,
        positiveClick: () -> Unit,
        negativeClick: () -> Unit
    ) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exercise_exit,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续练习", positiveClick),
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "确认退出", negativeClick)
        )
        showDialog(content, info)
    }

    fun examExitDialog(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exam_exit,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续考试", positiveClick),
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "确认退出", negativeClick),
        )
        showDialog(content, info)
    }

    fun examSubmitPaperDialog(
        content: Context,
        positiveClick: () -> Unit,
        negativeClick: () -> Unit
    ) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exam_exit_in_time,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "确认交卷", positiveClick),
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "继续考试", negativeClick),
        )
        showDialog(content, info)
    }

    fun examExitScoreDialog(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exam_exit_score,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续评分", positiveClick),
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "退出评分", negativeClick),
        )
        showDialog(content, info)
    }

    fun examLastDialog(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exam_last,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "确认交卷", positiveClick),
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "继续考试", negativeClick),
        )
        showDialog(content, info)
    }

    /**
     * Only a positive button is given, so showDialog's negative-button block does nothing and the
     * dialog has a single button.
     */
    fun examScoreDialog(content: Context, onClick: () -> Unit) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exam_score,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "立即评分", onClick),
        )
        showDialog(content, info)
    }

    fun examScoreContinueDialog(content: Context, onClick: () -> Unit) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exam_score_continue,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续评分", onClick),
        )
        showDialog(content, info)
    }

    fun examTimeUpDialog(content: Context, onClick: () -> Unit) {
        val info = DialogInfo(
            R.drawable.bg_dialog_exam_time_up,
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "确认交卷", onClick),
        )
        showDialog(content, info)
    }

    /**
     * Unlike the other dialogs, this one uses its own button backgrounds instead of the shared
     * positive and negative ones.
     */
    fun deleteExamHistory(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        val info = DialogInfo(
            R.drawable.history_delete,
            DialogButtonInfo(R.drawable.delete_history_dialog_positive_bg, "确定",positiveClick),
            DialogButtonInfo(R.drawable.delete_history_dialog_negative_bg, "取消", negativeClick))
        showDialog(content, info)
    }

    /**
     * Each call inflates a new view and creates a new dialog that is stored nowhere, so code
     * cannot dismiss it later; only one of its buttons can close it.
     */
    private fun showDialog(content: Context, info: DialogInfo) {
        val root = View.inflate(content, R.layout.dialog_question_normal, null)
        // Because the dialog is not cancelable, the user must pick a button, so one of the
        // supplied callbacks always runs when the dialog closes.
        val dialog = AlertDialog.Builder(content).setView(root).setCancelable(false).create()
        val image = root.findViewById<ImageView>(R.id.dialog_image)
        image.setImageResource(info.backgroundResId)
        val positiveButton = root.findViewById<Button>(R.id.dialog_positive_button)
        positiveButton.isVisible = true
        positiveButton.setBackgroundResource(info.positiveButton.backgroundResId)
        positiveButton.text = info.positiveButton.title
        positiveButton.setOnClickListener {
            // The dialog is dismissed before the callback runs, so a callback that opens another
            // dialog or finishes the screen does not leave this one on top.
            dialog.dismiss()
            info.positiveButton.onClick()
        }
        // The negative button is only shown for dialogs that define one
        info.negativeButton?.let { negativeButtonInfo ->
            val negativeButton = root.findViewById<Button>(R.id.dialog_negative_button)
            negativeButton.isVisible = true
            negativeButton.setBackgroundResource(negativeButtonInfo.backgroundResId)
            negativeButton.text = negativeButtonInfo.title
            negativeButton.setOnClickListener {
                dialog.dismiss()
                negativeButtonInfo.onClick()
            }
        }
        // The dialog is shown only after both buttons are configured and their listeners attached.
        dialog.show()
    }
}
