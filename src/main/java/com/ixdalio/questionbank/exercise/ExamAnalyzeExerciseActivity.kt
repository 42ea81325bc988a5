/*
 * Shows a read-only analysis of a finished exam record inside the shared exercise screen. A caller
 * launches it through the companion helper, which packs the subject, record, analysis type and
 * starting question into the intent. loadPaperInfo then checks those extras, fills paperData,
 * fetches the question list in one request and jumps to the requested question. Answer submission
 * and paging do nothing here, so the screen shows only what that single request returned.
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
import com.ixdalio.rx.network.questionbank.ExamAnalysisType
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.QuestionModel

class ExamAnalyzeExerciseActivity : AbsExerciseActivity() {
    companion object {
        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_RECORD_ID = "recordId"
        private const val KEY_TYPE = "type"
        private const val KEY_QUESTION_NUMBER = "questionNumber"

        /**
         * questionNumber is 1-based, and the defaults open the full analysis at its first
         * question.
         */
        fun startExamAnalyzeExerciseActivity(
            activity: Activity,
            subjectId: String,
            recordId: String,
            type: ExamAnalysisType = ExamAnalysisType.All,
            questionNumber: Int = 1
        ) {
            activity.startActivity(
                Intent(activity, ExamAnalyzeExerciseActivity::class.java).apply {
                    putExtra(KEY_SUBJECT_ID, subjectId)
                    putExtra(KEY_RECORD_ID, recordId)
                    putExtra(KEY_TYPE, type)
                    putExtra(KEY_QUESTION_NUMBER, questionNumber)
                }
            )
        }

        private const val TAG = "ExamAnalyzeExercise"
    }

    /**
     * Stays null until loadPaperInfo reads the intent, so a title requested before then shows the
     * generic text.
     */
    private var type: ExamAnalysisType? = null

    /**
     * Held as a function rather than a fixed string, so each call reflects the current value of
     * type.
     */
    override val exerciseTitle: () -> String = {
        when (type) {
            ExamAnalysisType.All -> "全部解析"
            ExamAnalysisType.Wrong -> "错题解析"
            else -> "查看解析"
        }
    }

    override val onBackClick: View.OnClickListener = View.OnClickListener { finish() }

    override val submitQuestionAnswer: () -> Unit = {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Routes the hardware back key through onBackClick so it behaves like the toolbar back
        // button; returning true consumes the event.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBackClick.onClick(currentFocus)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun loadPaperInfo() {
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val recordId = intent.getStringExtra(KEY_RECORD_ID) ?: ""
        // A missing or blank id ends the screen with a toast before any request is made.
        if (subjectId.isBlank() || recordId.isBlank()) {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]  sectionId[$recordId]")
            finish()
            return
        }
        paperData.userId = userId()
        paperData.subjectId = subjectId
        paperData.sectionId = recordId
        paperData.solution = ExerciseSolution.Analyze

        // A missing or unrecognized type falls back to All.
        type = intent.getSerializableExtra(KEY_TYPE) as? ExamAnalysisType ?: ExamAnalysisType.All
        val questionNumber = intent.getIntExtra(KEY_QUESTION_NUMBER, 1)
        QuestionDialog.loadingDialog(this)
        // On success the whole list becomes one paper whose total equals the list size;
        // questionNumber 5 gives index 4, while 0 or a negative number is clamped to index 0.
        ApiQuestionBank.examAnalysis(
            subjectId = subjectId,
            recordId = recordId,
            type = type ?: ExamAnalysisType.All,
            successCallback = {
                val questionCount = it.size
                val paperInfo = PaperInfoModel(
                    _recordId = recordId,
                    _totalSize = questionCount,
                    _list = it
                )
                paperData.parsePaperInfoModel(paperInfo)
                val index = questionNumber - 1
                paperData.currentQuestionIndex = if (index < 0) 0 else index
                refreshAllData()
                QuestionDialog.loadingDialog(this, false)
            },
            errorCallback = { code, message ->
                val errorMessage = "$message($code)"
                Log.w(TAG, errorMessage)
                showErrorFrame(errorMessage)
                QuestionDialog.loadingDialog(this, false)
            }
        )
    }

    /**
     * Reads from the questions that paperData parsed in loadPaperInfo.
     */
    override fun getQuestion(index: Int): QuestionModel = paperData.getQuestion(index)

    /**
     * Left empty because the full list arrives in the single examAnalysis request.
     */
    override fun loadingNextPage() {
    }

    override fun loadingPreviousPage() {
    }

}
