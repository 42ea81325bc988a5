/*
 * Runs a practice session over a subject's wrongly answered questions, in exercise or analysis
 * mode, on top of AbsExerciseActivity. startWrongExercise packs the subject id, source and analyze
 * flag into the intent. loadPaperInfo reads them back, fills paperData and fetches the first page;
 * the two paging methods then fetch more pages using the same subject, source and mode. Answers
 * collected in paperData are sent back through submitQuestionAnswer when the user leaves through
 * the back button or back key.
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
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionSource

class WrongExerciseActivity : AbsExerciseActivity() {

    companion object {
        private const val TAG = "ChapterExerciseActivity"

        private const val KEY_SUBJECT_ID = "subjectId"

        private const val KEY_SOURCE = "source"

        private const val KEY_ANALYZE = "analyze"

        const val REQUEST_EXERCISE = 0xA1

        /**
         * The result comes back to the caller's onActivityResult under REQUEST_EXERCISE; source
         * travels as a Serializable extra.
         */
        fun startWrongExercise(activity: Activity, subjectId: String, source: QuestionSource = QuestionSource.None, analyze: Boolean = false) {
            val intent = Intent(activity, WrongExerciseActivity::class.java)
            intent.putExtra(KEY_SUBJECT_ID, subjectId)
            intent.putExtra(KEY_SOURCE, source)
            intent.putExtra(KEY_ANALYZE, analyze)
            activity.startActivityForResult(intent, REQUEST_EXERCISE)
        }
    }

    /**
     * Set once in loadPaperInfo and reused by both paging requests and by answer submission, so
     * every request uses the same source.
     */
    private var source: QuestionSource = QuestionSource.None

    override val exerciseTitle = { "错题集" }

    /**
     * In the error frame nothing has loaded, so it finishes at once. Otherwise answers are
     * submitted first; exercise mode then asks for confirmation, while analysis mode closes
     * directly.
     */
    override val onBackClick = View.OnClickListener {
        if (isInErrorFrame) {
            finish()
        } else {
            submitQuestionAnswer()
            if (paperData.solution != ExerciseSolution.Analyze) {
                QuestionDialog.exerciseExitDialog(this, { }, { finish() })
            } else {
                finish()
            }
        }
    }

    /**
     * An empty answer list sends no request. Success is ignored and failure is only logged, so the
     * user never sees a submission error.
     */
    override val submitQuestionAnswer = {
        val questions = paperData.userAnswerQuestion
        if (questions.isNotEmpty()) {
            ApiQuestionBank.wrongAnswerQuestion(paperData.subjectId, source, questions, {
                // do nothing
            }, { code, msg ->
                Log.w(TAG, "$code $msg")
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Sends the hardware back key through the same submit-and-confirm path as the toolbar back
        // button.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBackClick.onClick(currentFocus)
            return true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun loadPaperInfo() {
        // A missing extra becomes an empty string, so the blank check catches both cases and
        // finishes before any request is made.
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        if (subjectId.isBlank()) {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]")
            finish()
            return
        }
        paperData.userId = userId()
        paperData.subjectId = subjectId

        // The nullable cast lets an absent extra fall back to None instead of throwing.
        source = intent.getSerializableExtra(KEY_SOURCE) as QuestionSource? ?: QuestionSource.None
        val analyze = intent.getBooleanExtra(KEY_ANALYZE, false)
        paperData.solution = if (analyze) ExerciseSolution.Analyze else ExerciseSolution.Exercise

        QuestionDialog.loadingDialog(this)
        ApiQuestionBank.wrongPaperInfo(subjectId, source, paperData.solution == ExerciseSolution.Analyze, onSuccess = {
            if (paperData.solution == ExerciseSolution.Exercise) {
                // Exercise mode blanks each question's previous answer before parsing, so earlier
                // answers are not carried into the new attempt; analysis mode keeps them.
                it.questionList.forEach { q ->
                    q._userAnswerOld = ""
                }
            }
            paperData.parsePaperInfoModel(it)
            refreshAllData()
            QuestionDialog.loadingDialog(this, false)
        }, onFailure = { code, msg ->
            val errorMsg = "$code $msg"
            Log.w(TAG, errorMsg)
            showErrorFrame(errorMsg)
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun loadingNextPage() {
        QuestionDialog.loadingDialog(this)
        // Requests the page starting at nextPage.startIndex. A failure only shows a toast, so
        // pages already loaded stay in use.
        ApiQuestionBank.wrongPaperInfo(paperData.subjectId, source, paperData.solution == ExerciseSolution.Analyze, paperData.nextPage.startIndex, onSuccess = {
            if (paperData.solution == ExerciseSolution.Exercise) {
                it.questionList.forEach { q ->
                    q._userAnswerOld = ""
                }
            }
            paperData.parseNextPaperInfoModel(it)
            refreshAllData()
            QuestionDialog.loadingDialog(this, false)
        }, onFailure = { code, msg ->
            val errorMsg = "$code $msg"
            Log.w(TAG, errorMsg)
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun loadingPreviousPage() {
        QuestionDialog.loadingDialog(this)
        // Unlike the next-page call, this one also passes itemSize, so the server returns exactly
        // the block that precedes the loaded pages.
        ApiQuestionBank.wrongPaperInfo(paperData.subjectId, source, paperData.solution == ExerciseSolution.Analyze, paperData.previousPage.startIndex, paperData.previousPage.itemSize, {
            if (paperData.solution == ExerciseSolution.Exercise) {
                it.questionList.forEach { q ->
                    q._userAnswerOld = ""
                }
            }
            paperData.parsePreviousPaperInfoModel(it)
            refreshAllData()
            QuestionDialog.loadingDialog(this, false)
        }, { code, msg ->
            val errorMsg = "$code $msg"
            Log.w(TAG, errorMsg)
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun getQuestion(index: Int): QuestionModel {
        return paperData.getQuestion(index)
    }

    override fun onAnswerCardClick() {
        // Analysis mode opens the wrong-question answer card; exercise mode uses the base card.
        when (paperData.solution) {
            ExerciseSolution.Analyze -> {
                AnswerCardDialogFragment.showAnswerCardDialogForWrong(supportFragmentManager)
            }
            else -> super.onAnswerCardClick()
        }
    }
}
