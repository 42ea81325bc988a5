/*
 * Runs a chapter exercise screen. It reads subject, section and question type from the launching
 * Intent, loads the first page of questions, and loads further pages forward or backward with the
 * same chapterPaperInfo call. Every load and answer submission reads the shared paperData and the
 * type field, so loadPaperInfo has to set them before any paging or submitting happens. Each
 * request shows a loading dialog and hides it in both its success and error callbacks.
 */
package com.ixdalio.questionbank.exercise

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.ixdalio.questionbank.userId
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 章节练习
 */

class ChapterExerciseActivity : AbsExerciseActivity() {

    companion object {

        private val KEY_SUBJECT_ID: String = "subjectId"
        private val KEY_SECTION_ID: String = "sectionId"
        private val KEY_TYPE: String = "type"

        /**
         * The type defaults to QuestionType.All. It is stored as a Serializable extra, and
         * loadPaperInfo reads it back under the same key.
         */
        fun getIntent(activity: Activity, subjectId: String, sectionId: String, type: QuestionType = QuestionType.All): Intent {
            val intent = Intent(activity, ChapterExerciseActivity::class.java)
            intent.putExtra(KEY_SUBJECT_ID, subjectId)
            intent.putExtra(KEY_SECTION_ID, sectionId)
            intent.putExtra(KEY_TYPE, type)
            return intent
        }

    }

    private val TAG: String = "ChapterExerciseActivity"
    /**
     * This is set from the Intent in loadPaperInfo. Every later page request and every answer
     * submission reuses it, so they all ask for the same question type.
     */
    private var type = QuestionType.All

    override val exerciseTitle: () -> String = { "章节练习" }

    /**
     * In the error frame nothing was loaded, so the screen finishes at once. Otherwise answers are
     * submitted first and then the exit dialog is shown. finish runs only from the dialog's second
     * callback.
     */
    override val onBackClick: View.OnClickListener = View.OnClickListener {
        if (isInErrorFrame) {
            finish()
        } else {
            submitQuestionAnswer()
            // 提交已答题目

            QuestionDialog.exerciseExitDialog(this, {
            }, {
                finish()
            })
        }
    }

    /**
     * Nothing is sent when no answers are recorded. A successful submit does nothing, and a failed
     * one is only logged.
     */
    override val submitQuestionAnswer: () -> Unit = {

        val answerList = paperData.userAnswerQuestion
        val index = paperData.unansweredQuestionIndex

        if (!answerList.isEmpty()) {
            ApiQuestionBank.chapterAnswerQuestion(paperData.subjectId, paperData.sectionId, index, type, answerList,
                    onSuccess = {
                        // 回答答案成功
                    }, onError = { code, message ->
                Log.w(TAG, "$code $message")
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Handling only ACTION_DOWN and returning true keeps super.onKeyDown from running. The
        // hardware back key then takes the same path as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // 处理返回按钮事件
            onBackClick.onClick(currentFocus)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun loadPaperInfo() {
        // 从Intent中取得必要参数
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val sectionId = intent.getStringExtra(KEY_SECTION_ID) ?: ""

        // A missing extra becomes an empty string, so this check catches both absent and
        // whitespace-only IDs. The screen closes before paperData is changed.
        if (subjectId.isBlank() || sectionId.isBlank()) {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]  sectionId[$sectionId]")
            finish()
            return
        }

        paperData.userId = userId()
        paperData.subjectId = subjectId
        paperData.sectionId = sectionId
        paperData.solution = ExerciseSolution.Exercise

        // 设置试卷类型
        type = (intent.getSerializableExtra(KEY_TYPE) as QuestionType?) ?: QuestionType.All

        // 显示加载对话框
        QuestionDialog.loadingDialog(this)
        // 联网查询问卷数据
        ApiQuestionBank.chapterPaperInfo(subjectId, sectionId, type, onSuccess = {
            // 取得成功
            paperData.parsePaperInfoModel(it)

            refreshAllData()
            QuestionDialog.loadingDialog(this, false)

        }, onError = { code: Int, message: String? ->
            // 取得失败，显示错误页面
            val msg = "$message($code)"
            Log.w(TAG, msg)
            showErrorFrame(msg)
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun loadingNextPage() {
        // 显示加载对话框
        QuestionDialog.loadingDialog(this)
        // 联网查询问卷数据
        ApiQuestionBank.chapterPaperInfo(paperData.subjectId, paperData.sectionId, type, paperData.nextPage.startIndex, onSuccess = {
            // 取得成功
            paperData.parseNextPaperInfoModel(it)

            refreshAllData()
            QuestionDialog.loadingDialog(this, false)

        }, onError = { code: Int, message: String? ->
            Log.w(TAG, "$message($code)")
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun loadingPreviousPage() {
        // 显示加载对话框
        QuestionDialog.loadingDialog(this)
        // 联网查询问卷数据
        ApiQuestionBank.chapterPaperInfo(paperData.subjectId, paperData.sectionId, type, paperData.previousPage.startIndex, paperData.previousPage.itemSize, onSuccess = {
            // 取得成功
            paperData.parsePreviousPaperInfoModel(it)

            refreshAllData()
            QuestionDialog.loadingDialog(this, false)

        }, onError = { code: Int, message: String? ->
            Log.w(TAG, "$message($code)")
            QuestionDialog.loadingDialog(this, false)
        })
    }

    /**
     * This hands the index straight to paperData.getQuestion, so the index follows paperData's own
     * numbering.
     */
    override fun getQuestion(index: Int): QuestionModel {
        return paperData.getQuestion(index)
    }
}
