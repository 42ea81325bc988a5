/*
 * Runs a paged exercise screen: a ViewPager2 shows one question fragment per position, with a
 * toolbar menu, a progress bar or exam countdown, and an error frame that can replace it all.
 * Subclasses supply the title, back handling, answer submission, page loading and paper loading,
 * and all share the protected paperData, whose currentQuestionIndex the pager callback keeps in
 * sync. onCreate registers ExerciseSetting, builds the pager and its callback, then runs
 * refreshAllData, loadPaperInfo and setupProgress in that order. Answers are submitted on every
 * pause, after ten page selections and when the last question is answered. onDestroy unregisters
 * ExerciseSetting.
 */
package com.ixdalio.questionbank.exercise

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.activity.FeedbackActivity
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.questionbank.exercise.setting.ExerciseViewSettingDialogFragment
import com.ixdalio.questionbank.exercise.widget.ExerciseExamProgressBar
import com.ixdalio.questionbank.exercise.widget.ExerciseProgressBar
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType
import kotlinx.android.synthetic.main.activity_abs_exercise.*

var useWeb: Boolean = false // 是否使用H5渲染

/**
 * Serves as the listener for both question fragment kinds and for the answer card dialog,
 * answering them from paperData.
 */
abstract class AbsExerciseActivity: AppCompatActivity(),
    QuestionFragment.OnQuestionFragmentListener,
    QuestionWebFragment.OnQuestionFragmentListener,
    AnswerCardDialogFragment.AnswerCardDialogListener {

    /**
     * Set only by showErrorFrame and never cleared here; while true, onResume and onPause skip the
     * ApiQuestionBank resume and pause calls.
     */
    protected var isInErrorFrame = false
    /**
     * Null until setupProgress runs; its concrete type decides whether setupTimer, hideTimer and
     * the destroy-time timer stop have any effect.
     */
    private var progressView: View? = null

    /**
     * Empty by default and replaceable from outside; the page callback calls it when the user
     * keeps dragging past the last question.
     */
    var onLastQuestionAnswered = {
    }

    /**
     * loadingNextPage and loadingPreviousPage are called from onPageSelected when paperData asks
     * for an adjacent page, and loadPaperInfo runs once in onCreate before the progress view
     * exists.
     */
    abstract val exerciseTitle: () -> String
    abstract val onBackClick: View.OnClickListener
    abstract val submitQuestionAnswer: () -> Unit
    abstract fun loadingNextPage()
    abstract fun loadingPreviousPage()
    abstract fun loadPaperInfo()

    /**
     * Shared state: the adapter reads totalNumber, the toolbar reads currentQuestion, and
     * onPageSelected writes currentQuestionIndex.
     */
    protected val paperData = ExerciseData()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and paired with ExerciseSetting.unregister in onDestroy.
        ExerciseSetting.register()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abs_exercise)
        // Read before the adapter is created so createFragment sees it; defaults to true when the
        // preference has never been stored.
        useWeb = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("useWeb", true)
        setupToolbar()
        exercise_pager.adapter = ExercisePagerAdapter()
        exercise_pager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {

                // Counts scroll callbacks that stay on the current page, used to detect an overscroll past the last question
                private var pageScrolledOffsetCount = 0
                // -1 means no page is recorded; viewCount counts page selections since the last
                // automatic submit.
                private var pageScrolledOffsetPosition = -1
                private var viewCount = 0

                override fun onPageScrollStateChanged(state: Int) {
                    // For example, on the last page a drag toward a next page cannot move, so
                    // onPageScrolled repeatedly reports offset 0 at the current index. Once the
                    // count passes 2 and scrolling goes idle on that same page, the callback
                    // fires. The count is reset only by a later onPageScrolled.
                    if (state == ViewPager2.SCROLL_STATE_IDLE && pageScrolledOffsetCount > 2) {
                        if (paperData.currentQuestionIndex == pageScrolledOffsetPosition) {
                            if (paperData.isLastQuestion) {
                                onLastQuestionAnswered()
                            }
                        }
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    if (paperData.currentQuestionIndex == position) {
                        // toInt truncates, so any fraction below 1.0 passes; a real drag is told
                        // apart by nonzero pixels, e.g. offset 0.4 with 300 px resets the count.
                        if (positionOffset.toInt() == 0 && positionOffsetPixels == 0) {
                            pageScrolledOffsetCount++
                            pageScrolledOffsetPosition = position
                        } else {
                            pageScrolledOffsetCount = 0
                            pageScrolledOffsetPosition = -1
                        }
                    } else {
                        pageScrolledOffsetCount = 0
                        pageScrolledOffsetPosition = -1
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Stored first so the refresh calls below read the newly selected question;
                    // both adjacent-page loads may start in one selection.
                    paperData.currentQuestionIndex = position
                    refreshProgress()
                    updateCollectStatus()
                    checkViewQuestionCount()
                    if (paperData.nextPage.isValid && paperData.needLoadingNextPage) {
                        loadingNextPage()
                    }
                    if (paperData.previousPage.isValid && paperData.needLoadingPreviousPage) {
                        loadingPreviousPage()
                    }
                }

                // Submits answers after every ten viewed questions
                private fun checkViewQuestionCount() {
                    viewCount += 1
                    if (viewCount > 9) {
                        submitQuestionAnswer()
                        viewCount = 0
                    }
                }
            }
        )
        // refreshAllData replaces the adapter set above and jumps to
        // paperData.currentQuestionIndex; setupProgress comes last, so this first refreshProgress
        // finds no progress view yet.
        refreshAllData()
        loadPaperInfo()
        setupProgress()
    }

    override fun onResume() {
        super.onResume()
        if (!isInErrorFrame) {
            ApiQuestionBank.onExerciseResume(paperData.subjectId)
        }
    }

    override fun onPause() {
        super.onPause()
        // Answers are submitted on every pause, even while the error frame is shown.
        submitQuestionAnswer()
        if (!isInErrorFrame) {
            ApiQuestionBank.onExercisePause(paperData.subjectId)
        }
    }

    override fun onDestroy() {
        // Only exam papers get this bar; its timer's countdownGo flag is cleared before the
        // activity goes away.
        if (progressView is ExerciseExamProgressBar) {
            (progressView as ExerciseExamProgressBar).timer.countdownGo = false
        }
        ExerciseSetting.unregister()
        super.onDestroy()
    }

    private fun setupToolbar() {
        // Without a toolbar in the layout, the menu and its listeners are never set up.
        val toolbar = findViewById<Toolbar?>(R.id.toolbar) ?: return
        toolbar.setNavigationOnClickListener(onBackClick)
        toolbar.setNavigationIcon(R.drawable.question_bank_ic_back)
        toolbar.inflateMenu(R.menu.menu_exercise_setting)
        // Returns true only for the four handled item ids, so any other item is reported as
        // unhandled.
        toolbar.setOnMenuItemClickListener {
            var execute = false
            it?.let { menu ->
                when (menu.itemId) {
                    R.id.menu_answer_card -> {
                        onAnswerCardClick()
                        execute = true
                    }
                    R.id.menu_collect -> {
                        val question = paperData.currentQuestion
                        // isFavor picks remove or add; only a success callback flips the local
                        // flag and the menu title, so a failure leaves both as they were.
                        if (question.isFavor) {
                            ApiQuestionBank.collectQuestionRemove(
                                subjectId = paperData.subjectId,
                                questionId = question.questionId,
                                onSuccess = {
                                    paperData.currentQuestion.isFavor = false
                                    updateCollectStatus()
                                    Toast.makeText(toolbar.context, "已取消收藏试题", Toast.LENGTH_SHORT).show()
                                },
                                onFailure = onCollectApiFailure(toolbar)
                            )
                        } else {
                            ApiQuestionBank.collectQuestionAdd(
                                questionId = question.questionId,
                                questionType = paperData.currentQuestion.type,
                                sectionId = if (paperData.sectionId.isBlank()) paperData.currentQuestion.sectionId ?: "" else paperData.sectionId,
                                subjectId = paperData.subjectId,
                                onSuccess = {
                                    paperData.currentQuestion.isFavor = true
                                    updateCollectStatus()
                                    Toast.makeText(toolbar.context, "收藏试题成功", Toast.LENGTH_SHORT).show()
                                },
                                onFailure = onCollectApiFailure(toolbar)
                            )
                        }
                        execute = true
                    }
                    R.id.menu_feedback -> {
                        val intent = Intent(toolbar.context, FeedbackActivity::class.java)
                        intent.putExtra("subjectId", paperData.subjectId)
                        intent.putExtra("questionId", paperData.currentQuestion.questionId)
                        startActivity(intent)
                        execute = true
                    }
                    R.id.menu_setting -> {
                        // actionView may be null; onMenuClick ignores its view argument and just
                        // opens the settings dialog.
                        onMenuClick.onClick(menu.actionView)
                        execute = true
                    }
                }
            }
            execute
        }
        if (toolbar.menu != null) {
            // Make menu item icons visible through the hidden menu API
            try {
                val method = toolbar.menu.javaClass.getDeclaredMethod(
                    "setOptionalIconsVisible",
                    java.lang.Boolean.TYPE
                )
                method.isAccessible = true
                method.invoke(toolbar.menu, true)
            } catch (ignored: Exception) {
            }
        }
        updateCollectStatus()
    }

    /**
     * Each call builds a new callback bound to the toolbar's context; a null message prints as
     * text, e.g. code 404 gives "404 null".
     */
    private fun onCollectApiFailure(toolbar: Toolbar): (Int, String?) -> Unit {
        return { code, message ->
            val msg = "$code $message"
            Log.w("AbsExerciseActivity", msg)
            Toast.makeText(toolbar.context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun updateCollectStatus() {
        // Any missing toolbar, menu or item skips the update; the title mirrors the current
        // question's isFavor.
        findViewById<Toolbar?>(R.id.toolbar)?.menu?.findItem(R.id.menu_collect)?.let {
            it.title = if (paperData.currentQuestion.isFavor) "取消收藏" else "添加收藏"
        }
    }

    /**
     * refreshAllData sets the button label only while it is visible, so the label appears after
     * this call followed by a refresh.
     */
    fun showSubmitPaperButton(listener: View.OnClickListener) {
        exercise_submit_paper.visibility = View.VISIBLE
        exercise_submit_paper.setOnClickListener(listener)
    }

    fun refreshAllData() {
        // Clears the activity title; the toolbar_title view shows exerciseTitle() instead.
        title = ""
        toolbar_title.text = exerciseTitle()
        // A new adapter makes the pager rebuild its pages from paperData; setCurrentItem with
        // false jumps without animating.
        exercise_pager.adapter = ExercisePagerAdapter()
        exercise_pager.setCurrentItem(paperData.currentQuestionIndex, false)
        refreshProgress()
        updateCollectStatus()
        if (exercise_submit_paper.visibility == View.VISIBLE) {
            // Exam shows "交卷", ExamScore shows "查看成绩", and any other solution leaves the text
            // unchanged.
            when (paperData.solution) {
                ExerciseSolution.Exam -> {
                    exercise_submit_paper.text = "交卷"
                }
                ExerciseSolution.ExamScore -> {
                    exercise_submit_paper.text = "查看成绩"
                }
                else -> {

                }
            }
        }
    }

    private fun setupProgress() {
        exercise_progress_layout.removeAllViews()
        // Exam papers get the countdown bar and every other solution the plain bar, chosen from
        // the solution known after loadPaperInfo.
        progressView = when (paperData.solution) {
            ExerciseSolution.Exam -> {
                ExerciseExamProgressBar(exercise_progress_layout.context)
            }
            else -> {
                ExerciseProgressBar(exercise_progress_layout.context)
            }
        }
        exercise_progress_layout.addView(progressView)
    }

    /**
     * Does nothing unless the exam bar is present. The timer starts from examRemainingTime, so a
     * resumed exam continues from its saved time. Each tick stores the remaining time and shows
     * the elapsed part, e.g. 3600000 duration with 900000 left shows 2700000 of 3600000.
     */
    fun setupTimer() {
        if (progressView is ExerciseExamProgressBar) {
            val progressBar = (progressView as ExerciseExamProgressBar)
            val timer = progressBar.timer
            timer.onTimeEndCallback = { onTimerEnd() }
            timer.onTimeTickCallback = { millisUntilFinished ->
                paperData.examRemainingTime = millisUntilFinished
                progressBar.setCountDownProgress(
                    paperData.examDuration - millisUntilFinished,
                    paperData.examDuration
                )
            }
            timer.setTimerDuration(paperData.examRemainingTime)
        }
    }

    /**
     * Empty hook that subclasses override; setupTimer attaches it to the timer's end callback.
     */
    protected open fun onTimerEnd() {

    }

    fun hideTimer() {
        if (progressView is ExerciseExamProgressBar) {
            val progressBar = (progressView as ExerciseExamProgressBar)
            progressBar.hideTimer()
        }
    }

    private fun refreshProgress() {
        // Both bars take a 1-based number, so index 0 shows as 1 of totalNumber; with no progress
        // view neither branch runs.
        when (progressView) {
            is ExerciseProgressBar -> {
                (progressView as ExerciseProgressBar).setQuestionNumber(paperData.currentQuestionIndex + 1, paperData.totalNumber)
                (progressView as ExerciseProgressBar).setQuestionType(paperData.currentQuestion.type)
            }
            is ExerciseExamProgressBar -> {
                (progressView as ExerciseExamProgressBar).setQuestionNumber(paperData.currentQuestionIndex + 1, paperData.totalNumber)
                (progressView as ExerciseExamProgressBar).setQuestionType(paperData.currentQuestion.type)
            }
        }
    }

    private val onMenuClick = View.OnClickListener {
        ExerciseViewSettingDialogFragment.showSettingDialog(supportFragmentManager)
    }

    protected open fun onAnswerCardClick() =
        AnswerCardDialogFragment.showAnswerCardDialog(
            supportFragmentManager,
            paperData.solution
        )

    /**
     * Page count comes from paperData.totalNumber, and each page gets userId, subjectId and its
     * position; useWeb is read when each fragment is created.
     */
    inner class ExercisePagerAdapter : FragmentStateAdapter(this@AbsExerciseActivity) {
        override fun getItemCount() = paperData.totalNumber

        override fun createFragment(position: Int): Fragment =
            if (useWeb)
                QuestionWebFragment.newInstance(paperData.userId, paperData.subjectId, position)
            else
                QuestionFragment.newInstance(paperData.userId, paperData.subjectId, position)
    }

    /**
     * Supplies the answer card with the paper's questions grouped by type.
     */
    override fun getQuestionList(): Map<QuestionType, List<QuestionModel>> = paperData.questionGroupByType()

    override fun onAnswerCardClicked(questionNumber: Int) {
        // Sets the index from the card's question number, then refreshAllData rebuilds the pager
        // and jumps there.
        paperData.setCurrentQuestionByNumber(questionNumber)
        refreshAllData()
    }

    override fun onAnswerCardSubmitPaperClicked(view: View) {
        super.onAnswerCardSubmitPaperClicked(view)
    }

    override fun onUserAnswered() {
        // Any answer marks the result OK; on the last question answers are submitted at once
        // instead of waiting for ten views or a pause.
        setResult(Activity.RESULT_OK)
        if (this.paperData.isLastQuestion) submitQuestionAnswer()
    }

    override fun paperSolution() = paperData.solution

    protected fun showErrorFrame(msg: String) {
        isInErrorFrame = true
        exercise_frame.visibility = View.VISIBLE
        exercise_frame.removeAllViews()
        // Inflating with exercise_frame as root returns the frame itself, so the lookup below
        // finds layout_content inside it.
        val contentView = View.inflate(exercise_frame.context, R.layout.layout_empty, exercise_frame)
        contentView.findViewById<TextView>(R.id.layout_content).text = msg
        exercise_pager.visibility = View.GONE
        exercise_progress_layout.visibility = View.GONE
        exercise_submit_paper.visibility = View.GONE
        // Clearing the menu removes the answer card, collect, feedback and setting actions while
        // the error is shown.
        findViewById<Toolbar>(R.id.toolbar)?.let {
            it.menu?.clear()
        }
    }
}
