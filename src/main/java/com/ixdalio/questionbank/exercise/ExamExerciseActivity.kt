/*
 * Runs a timed exam on top of AbsExerciseActivity, then lets the user score subjective questions
 * by hand before the final submission. loadPaperInfo reads the ids from the intent, fetches the
 * paper into paperData, and picks Exam mode with a timer or ExamScore mode without one.
 * submitQuestionAnswer autosaves answers when the user leaves and when the timer ends.
 * submitPaperAction decides whether to send answers only, move into scoring, or send scores and
 * answers together. After that final send succeeds, submitPaperSucceed stops further autosaves.
 */
package com.ixdalio.questionbank.exercise

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.ixdalio.questionbank.activity.PaperReportActivity
import com.ixdalio.questionbank.userId
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 考试(考试,手动评分)
 */
class ExamExerciseActivity : AbsExerciseActivity() {

    companion object {
        private const val TAG = "ChapterExerciseActivity"
        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_EXAM_ID = "examId"
        private const val KEY_TITLE = "title"
        /**
         * Public so that callers can match this request code in onActivityResult.
         */
        const val REQUEST_EXERCISE = 0xA1

        private const val DEFAULT_TITLE = "考试"

        fun startExamExercise(activity: Activity, subjectId: String, examId: String, title: String = DEFAULT_TITLE) {
            val intent = Intent(activity, ExamExerciseActivity::class.java)
            intent.putExtra(KEY_SUBJECT_ID, subjectId)
            intent.putExtra(KEY_EXAM_ID, examId)
            intent.putExtra(KEY_TITLE, title)
            activity.startActivityForResult(intent, REQUEST_EXERCISE)
        }
    }

    /**
     * Because this is a lambda, the title is read again on each call, so it changes to the
     * manual-scoring label once solution becomes ExamScore.
     */
    override val exerciseTitle = {
        if (paperData.solution == ExerciseSolution.ExamScore) "手动评分" else showTitle
    }

    private var showTitle = DEFAULT_TITLE

    /**
     * Set only by onTimerEnd and read by onLastQuestionAnswered, so the last-question prompt is
     * not shown after time is up.
     */
    private var isTimeEnd = false

    override val onBackClick = View.OnClickListener {
        when {
            // The error frame means the paper failed to load, so there is nothing to save and the
            // screen just closes.
            isInErrorFrame -> finish()

            else -> {
                // Answers are saved before the dialog appears, so progress is kept whether the
                // user stays (positive button, no action) or leaves (negative button, finish).
                submitQuestionAnswer()
                if (paperData.solution == ExerciseSolution.ExamScore) {
                    QuestionDialog.examExitScoreDialog(this, positiveClick = {}, negativeClick = {
                        finish()
                    })
                } else {
                    QuestionDialog.examExitDialog(this, positiveClick = {}, negativeClick = {
                        finish()
                    })
                }
            }
        }
    }

    /**
     * The upload is skipped after the final submission has succeeded or when nothing has been
     * answered. Failures are only logged. The trailing Unit keeps the lambda's type as () -> Unit.
     */
    override val submitQuestionAnswer = {
        if (!submitPaperSucceed) {
            val userAnswerList = paperData.userAnswerQuestion
            if (userAnswerList.isNotEmpty()) {
                // 自动保存已作答的答案
                ApiQuestionBank.examAnswerQuestion(paperData.subjectId, paperData.recordId, userAnswerList, onResponse = {
                }, onError = { code, message ->
                    Log.w(TAG, "$code $message")
                })
            }
        }
        Unit
    }

    override fun getQuestion(index: Int) = paperData.getQuestion(index)

    /**
     * Paging does nothing here, because getQuestion reads directly from paperData, which
     * loadPaperInfo fills from one paper fetch.
     */
    override fun loadingPreviousPage() = Unit

    override fun loadingNextPage() = Unit

    private val onSubmitPaperClickListener = View.OnClickListener {
        when (paperData.solution) {
            // Only Exam mode asks for confirmation first. ExamScore submits at once, and any other
            // solution is ignored.
            ExerciseSolution.Exam -> QuestionDialog.examSubmitPaperDialog(this, positiveClick = { submitPaperAction() }, negativeClick = {})
            ExerciseSolution.ExamScore -> {
                submitPaperAction()
            }
            else -> {
            }
        }
        Unit
    }

    override fun onAnswerCardSubmitPaperClicked(view: View) {
        onSubmitPaperClickListener.onClick(view)
    }

    /**
     * The only action in the time-up dialog goes on to submission, after the answers given so far
     * have been autosaved.
     */
    override fun onTimerEnd() {
        isTimeEnd = true
        submitQuestionAnswer()
        QuestionDialog.examTimeUpDialog(this, onClick = {
            submitPaperAction()
        })
    }

    internal fun submitPaperAction() {

        when {
            // Example: in Exam mode with unscored subjective questions, the answers are sent first
            // through submitPaper. In ExamScore mode with some still unscored, the user is moved
            // to the next one. Once none needs scoring, scores and answers are sent together.
            paperData.hasNeedScoreQuestion() -> {
                when (paperData.solution) {
                    ExerciseSolution.Exam -> submitPaper()
                    ExerciseSolution.ExamScore -> {
                        QuestionDialog.examScoreContinueDialog(this, onClick = {
                            paperData.solution = ExerciseSolution.ExamScore
                            hideTimer()
                            paperData.needScoreQuestion()?.let {
                                paperData.setCurrentQuestionByNumber(it.questionNumber)
                                refreshAllData()
                            }
                        })
                    }
                    else -> {
                    }
                }
            }
            else -> {
                submitPaperScore()
            }
        }
    }

    private fun submitPaper() {
        QuestionDialog.loadingDialog(this)
        // Sends an empty score list, so only the answers go up. On success the screen stays open
        // and, if scoring is needed, switches into scoring mode.
        ApiQuestionBank.submitPaper(paperData.subjectId, paperData.recordId, arrayListOf(), paperData.userAnswerQuestion, onResponse = {
            QuestionDialog.loadingDialog(this, false)
            if (paperData.hasNeedScoreQuestion()) {
                QuestionDialog.examScoreDialog(this, onClick = {
                    paperData.solution = ExerciseSolution.ExamScore
                    hideTimer()
                    paperData.needScoreQuestion()?.let {
                        paperData.setCurrentQuestionByNumber(it.questionNumber)
                        refreshAllData()
                    }
                })
            }
        }, onError = { code, message ->
            "$code $message".apply {
                Log.w(TAG, this)
                Toast.makeText(this@ExamExerciseActivity, this, Toast.LENGTH_SHORT).show()
            }
            QuestionDialog.loadingDialog(this, false)
        })
    }

    /**
     * Becomes true only in the success callback of submitPaperScore.
     */
    private var submitPaperSucceed = false

    private fun submitPaperScore() {
        QuestionDialog.loadingDialog(this)
        // On success this opens the report and closes the exam. The flag is set first, so any
        // later submitQuestionAnswer call skips the upload.
        ApiQuestionBank.submitPaper(paperData.subjectId, paperData.recordId, paperData.userScoreQuestion, paperData.userAnswerQuestion, onResponse = {
            QuestionDialog.loadingDialog(this, false)
            PaperReportActivity.startPaperReportActivity(this, paperData.recordId, paperData.subjectId)
            submitPaperSucceed = true
            finish()
        }, onError = { code, message ->
            "$code $message".apply {
                Log.w(TAG, this)
                Toast.makeText(this@ExamExerciseActivity, this, Toast.LENGTH_SHORT).show()
            }
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key on ACTION_DOWN goes through the same handler as the back button and is
        // consumed. Other keys fall through to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBackClick.onClick(currentFocus)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun loadPaperInfo() {
        // A missing extra becomes an empty string, which then fails the blank check below.
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val examId = intent.getStringExtra(KEY_EXAM_ID) ?: ""
        if (subjectId.isNotBlank() && examId.isNotBlank()) {

            paperData.userId = userId()
            paperData.subjectId = subjectId
            paperData.solution = ExerciseSolution.Exam
            showTitle = intent.getStringExtra(KEY_TITLE) ?: DEFAULT_TITLE

            QuestionDialog.loadingDialog(this)

            ApiQuestionBank.examPaperInfo(subjectId, examId, {
                it.questionList.forEach { question ->
                    val savedUserAnswer = question.userAnswerWrapper.showAnswer
                    // A saved subjective answer whose showAnswer is not blank is passed back
                    // through modifyUserAnswer before parsePaperInfoModel reads the paper.
                    if (question.type == QuestionType.Subjective && savedUserAnswer.isNotBlank()) {
                        question.userAnswerWrapper.modifyUserAnswer(savedUserAnswer)
                    }
                }

                paperData.parsePaperInfoModel(it)

                // 考试考后评分
                if (paperData.examRemainingTime <= 0) {
                    paperData.solution = ExerciseSolution.ExamScore
                    hideTimer()
                } else {
                    setupTimer()
                }
                refreshAllData()

                // The first refresh shows the paper. If questions still need scoring, the screen
                // jumps to the first unscored one and refreshes again.
                if (paperData.solution == ExerciseSolution.ExamScore && paperData.hasNeedScoreQuestion()) {
                    paperData.needScoreQuestion()?.let {
                        paperData.setCurrentQuestionByNumber(it.questionNumber)
                        refreshAllData()
                    }
                }
                QuestionDialog.loadingDialog(this, false)
            }, { code, message ->
                "$code $message".apply {
                    Log.w(TAG, this)
                    showErrorFrame(this)
                }
                QuestionDialog.loadingDialog(this, false)
            })

            // Once time has ended this prompt is skipped, because the time-up dialog already leads
            // to submission.
            onLastQuestionAnswered = {

                when {
                    !isTimeEnd -> QuestionDialog.examLastDialog(this, positiveClick = {
                        submitPaperAction()
                    }, negativeClick = {})
                }
            }
            // The visible submit button uses the same listener as the answer card's submit entry,
            // so both follow the same mode checks.
            showSubmitPaperButton(onSubmitPaperClickListener)
        } else {
            // Without both ids no paper can be requested, so the screen shows a message, logs the
            // values, and closes.
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]  examId[$examId]")
            finish()
        }
    }

}
