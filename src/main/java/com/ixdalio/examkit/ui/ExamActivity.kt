/*
 * Runs a timed exam: it loads a paper, shows one question at a time, uploads answers and finally
 * submits the paper. All network work starts from apiHandler messages: 2561 loads the paper into
 * questionList through initData, 2562 uploads the shown question's answer and moves on, and 2563
 * uploads any answers still marked as modified before submitting the paper. replaceFragment
 * switches between reusable per-question fragments and the answer card (index -1), and it keeps
 * currentIndex, currentQuestion and the two bottom buttons in step. The countdown is stopped in
 * onPause and restarted in onResume, with the time spent away taken off.
 */
package com.ixdalio.examkit.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.ixdalio.examkit.R
import com.ixdalio.examkit.net.PaperInfoModel.ChoicesItemModel
import com.ixdalio.examkit.net.PaperInfoModel.ChoicesModel
import com.ixdalio.examkit.net.PaperInfoModel.PaperModel
import com.ixdalio.examkit.net.PaperInfoModel.QuestionModel
import com.ixdalio.examkit.net.PaperInfoModel.SummaryModel
import com.ixdalio.examkit.net.OnResponseBaseListener
import com.ixdalio.examkit.net.OnResponseModelListener
import com.ixdalio.examkit.net.apiAnswerQuestion
import com.ixdalio.examkit.net.apiPaperInfo
import com.ixdalio.examkit.net.apiSubmitPaper
import com.ixdalio.examkit.net.networkConfig
import com.ixdalio.examkit.ui.widget.TimerTextView

import java.util.regex.Pattern

import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

/**
 * Receives answer changes from the question fragments and question picks from the answer card.
 */
class ExamActivity : AppCompatActivity(), OnFragmentListener, AnswerCardFragment.OnAnswerCardFragmentListener {
    private var paperId = ""
    private var examId = ""
    /**
     * The fragment now on screen; replaceFragment hides it before it shows the next one.
     */
    private var currentFragment: Fragment? = null
    /**
     * Stays -1 until the first question is shown. While the answer card is shown it keeps the last
     * question's index, so the card button can return there.
     */
    private var currentIndex = -1
    private var currentQuestion: QuestionModel? = null

    /**
     * Every question of the paper in answer order; the question fragments and the answer card read
     * their questions from here by index.
     */
    internal val questionList = ArrayList<QuestionModel>()
    /**
     * Set by setSummary from the loaded paper. It stays null until then, or if the paper has no
     * summary.
     */
    internal var summary: SummaryModel? = null

    /**
     * Set in onPause and read once in onResume, to take the time spent away off the countdown.
     */
    private var isLeave = false
    private var leaveTime: Long = 0

    /**
     * The dialog that stays up while the paper is being submitted. Each submit or upload result
     * dismisses it.
     */
    private var endDialog: DialogInterface? = null
    /**
     * The exit confirmation. onEndDialog dismisses it so that only the end-of-exam dialog stays.
     */
    private var existDialog: DialogInterface? = null

    // Messages: 2561 = load paper, 2562 = submit current answer, 2563 = submit paper
    private val apiHandler = Handler(object : Handler.Callback {
        // The callback always returns true, so every message counts as handled, including unknown
        // ones.
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                2561 -> {
                    // With no networkConfig nothing is requested, and the screen stays without a
                    // question.
                    networkConfig?.let {
                        apiPaperInfo(it.loginName, examId, object : OnResponseModelListener<PaperModel> {
                            override fun onSuccess(model: PaperModel?) {
                                // A successful response with a null model is ignored, and the
                                // activity stays open.
                                if (null != model) {
                                    initData(model)
                                }
                            }

                            override fun onFailure(code: Int, message: String) {
                                Log.d(TAG, "apiPaperInfo::onFailure : [$code] $message")
                                toast(R.string.exam_label_get_paper_fail)
                                // Without a paper there is nothing to show, so both failure paths
                                // close the activity.
                                finish()
                            }

                            override fun onError(error: String?) {
                                Log.d(TAG, "apiPaperInfo::onError : $error")
                                toast(R.string.exam_label_get_paper_fail_check_network)
                                finish()
                            }

                        })
                    }
                }
                2562 -> {
                    currentQuestion?.also {
                        // An answer is uploaded only if it changed since the last successful
                        // upload. Otherwise the handler just moves on.
                        if (it.answerModify) {
                            val qId = it.id
                            val userAnswer = it.myAnswer
                            // An empty answer keeps the question's own mark; any other answer is
                            // sent with mark 1. For example, mark 2 with answer "B" is sent as 1,
                            // while mark 2 with answer "" is sent as 2.
                            val mark = if (userAnswer.isEmpty()) it.mark else 1
                            networkConfig?.let { config ->
                                apiAnswerQuestion(config.loginName, paperId, qId, userAnswer, mark,
                                        object : OnResponseBaseListener {
                                            override fun onSuccess() {
                                                toast(R.string.exam_label_answer_question_success)
                                                val fragment = currentFragment
                                                // The answer card also sends 2562, and it must stay
                                                // on screen. On the last question, currentIndex + 1
                                                // is out of range, so replaceFragment shows the
                                                // answer card with the submit button.
                                                if (fragment !is AnswerCardFragment) {
                                                    replaceFragment(currentIndex + 1)
                                                }
                                                // The flag is cleared only on success. On failure it
                                                // stays set, so the 2563 flush will try that answer
                                                // again.
                                                it.answerModify = false
                                            }

                                            override fun onFailure(code: Int, message: String) {
                                                Log.d(TAG, "apiAnswerQuestion::onFailure : [$code] $message")
                                                toast(R.string.exam_label_answer_question_fail)
                                            }

                                            override fun onError(error: String?) {
                                                Log.d(TAG, "apiAnswerQuestion::onError : $error")
                                                toast(R.string.exam_label_answer_question_fail_check_network)
                                            }
                                        }
                                )
                            }
                        } else {
                            // The answer did not change, so the handler moves to the next question
                            // without a request.
                            if (currentFragment !is AnswerCardFragment) {
                                replaceFragment(currentIndex + 1)
                            }
                        }
                    }
                }
                2563 -> {
                    // Flushes unsent answers one at a time. answerQuestion posts 2563 again after
                    // each successful upload, so the scan resumes and the paper is only submitted
                    // once no question has answerModify set.
                    for (questionModel in questionList) {
                        if (questionModel.answerModify) {
                            answerQuestion(questionModel)
                            // The scan stops here; the next pass comes from answerQuestion's
                            // success callback.
                            return true
                        }
                    }
                    networkConfig?.let {
                        apiSubmitPaper(it.loginName, paperId, object : OnResponseModelListener<String> {
                            override fun onSuccess(s: String?) {
                                endDialog?.dismiss()
                                // The submit response string reaches the result screen as the
                                // "param2" extra.
                                startActivity(Intent(this@ExamActivity, ExamResultActivity::class.java)
                                        .putExtra("param2", s))
                                finish()
                            }

                            override fun onFailure(code: Int, message: String) {
                                endDialog?.dismiss()
                                Log.d(TAG, "apiSubmitPaper::onFailure : [$code] $message")
                                toast(R.string.exam_label_submit_paper_fail)
                                // The submit button turned itself off when clicked. Turning it
                                // back on lets the user try to submit again.
                                findViewById<TextView>(R.id.submit_and_next)?.isEnabled = true
                            }

                            override fun onError(error: String?) {
                                endDialog?.dismiss()
                                Log.d(TAG, "apiSubmitPaper::onError : $error")
                                toast(R.string.exam_label_submit_paper_fail_check_network)
                                findViewById<TextView>(R.id.submit_and_next)?.isEnabled = true
                            }
                        })
                    }
                }
            }
            return true
        }
    })

    /**
     * Uploads one question's answer during paper submission, using the same mark rule as message
     * 2562. On success it clears answerModify and posts 2563 again, so the next flag is handled.
     * On failure the submission ends there with the flag still set: the dialog closes and the
     * submit button is turned back on.
     */
    internal fun answerQuestion(questionModel: QuestionModel) {
        val qId = questionModel.id
        val userAnswer = questionModel.myAnswer
        val mark = if (userAnswer.isEmpty()) questionModel.mark else 1
        networkConfig?.let { config ->
            apiAnswerQuestion(config.loginName, paperId, qId, userAnswer, mark,
                    object : OnResponseBaseListener {
                        override fun onSuccess() {
                            questionModel.answerModify = false
                            apiHandler.sendEmptyMessage(2563)
                        }

                        override fun onFailure(code: Int, message: String) {
                            Log.d(TAG, "apiAnswerQuestion::onFailure : [$code] $message")
                            endDialog?.dismiss()
                            toast(R.string.exam_label_answer_question_fail)
                            findViewById<TextView>(R.id.submit_and_next)?.isEnabled = true
                        }

                        override fun onError(error: String?) {
                            Log.d(TAG, "apiAnswerQuestion::onError : $error")
                            endDialog?.dismiss()
                            toast(R.string.exam_label_answer_question_fail_check_network)
                            findViewById<TextView>(R.id.submit_and_next)?.isEnabled = true
                        }
                    }
            )
        }
    }

    /**
     * Needs an "EXAM_ID" string extra. If it is missing or empty, the activity shows a message and
     * closes before it loads anything.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        val toolbar = findViewById<Toolbar>(R.id.exam_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_close_white)
        }
        //exam id
        examId = intent.getStringExtra("EXAM_ID") ?: ""
        if (examId.isEmpty()) {
            toast(R.string.exam_label_exam_id_not_found)
            finish()
            return
        }
        // The paper is loaded through the handler, like all other network calls in this activity.
        apiHandler.sendEmptyMessage(2561)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onExitDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The back key does not close the exam at once. It asks first, the same way the toolbar close
     * icon does.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExitDialog()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * On "yes", setEnd(true) is called on the timer before finishing; onPause uses the same call
     * to halt the countdown.
     */
    private fun onExitDialog() {
        existDialog = alert(R.string.exam_label_exit_exam, R.string.exam_label_tip) {
            negativeButton(android.R.string.no) {
                it.dismiss()
            }
            positiveButton(android.R.string.yes) {
                findViewById<TimerTextView>(R.id.end_timer).setEnd(true)
                finish()
            }
        }.show()
    }

    /**
     * Both timer expiry and the submit button lead here. It starts the flush-and-submit sequence
     * (2563) and shows a dialog that no call here dismisses, so it stays until a submit or upload
     * result arrives.
     */
    private fun onEndDialog() {
        existDialog?.dismiss()
        apiHandler.sendEmptyMessage(2563)
        endDialog = alert(R.string.exam_label_exam_end, R.string.exam_label_tip).show()
    }

    /**
     * Takes the time spent away off the timer's timeTill and starts it again. For example, with
     * 600000 ms left and 45000 ms away, 555000 ms remain. A result of zero or less is clamped to
     * 0.
     */
    override fun onResume() {
        if (isLeave) {
            isLeave = false
            val timeTillNow = Math.abs(System.currentTimeMillis() - leaveTime)
            var timeLeft = findViewById<TimerTextView>(R.id.end_timer).timeTill - timeTillNow
            if (timeLeft <= 0L) {
                timeLeft = 0
            }
            findViewById<TimerTextView>(R.id.end_timer).setEnd(false)
            findViewById<TimerTextView>(R.id.end_timer).setTimes(timeLeft)
            findViewById<TimerTextView>(R.id.end_timer).timeTill = timeLeft
            findViewById<TimerTextView>(R.id.end_timer).run()
        }
        super.onResume()
    }

    override fun onPause() {
        // When the activity is finishing, the timer is not paused and no leave time is recorded.
        if (!isFinishing) {
            isLeave = true
            leaveTime = System.currentTimeMillis()
            findViewById<TimerTextView>(R.id.end_timer).setEnd(true)
        }
        super.onPause()
    }

    internal fun initData(paperModel: PaperModel) {
        //paper id
        paperId = paperModel.paperId
        // The exam length comes from the intent in minutes. If it is missing, the default of 0
        // leaves no time apart from the server's clock offset.
        val examDuration = intent.getIntExtra("EXAM_DURATION", 0)
        setTimerView(paperModel.beginAt, paperModel.currentTime, examDuration)
        // When time runs out, the paper is submitted and the answer card is shown, with its button
        // turned into "Question".
        findViewById<TimerTextView>(R.id.end_timer).onTimeEndListener = {
            onEndDialog()
            replaceFragment(-1)
            seiCardPaper(-1)
        }
        setSummary(paperModel.summary)
        // Each "( X )" placeholder in a fill-in question becomes a choice item
        for (fillModel in paperModel.fillList ?: ArrayList()) {
            // The pattern matches one uppercase letter in parentheses, with optional spaces, such
            // as "( A )" or "(B)". Each match adds a choice whose code is the matched text
            // exactly, spaces included. The choices list is created only when the model has none,
            // so matches are appended to any choices the paper already supplied.
            val pattern = Pattern.compile("\\(\\s*[A-Z]\\s*\\)")
            val matcher = pattern.matcher(fillModel.question)
            while (matcher.find()) {
                if (null == fillModel.choices) {
                    fillModel.choices = ChoicesModel()
                    fillModel.choices?.list = ArrayList()
                }
                fillModel.choices?.list?.add(ChoicesItemModel().apply {
                    code = matcher.group()
                })
            }
        }
        // Judge questions get fixed "correct"/"wrong" choices
        for (judgeModel in paperModel.judgeList ?: ArrayList()) {
            // Every judge question gets two more choices, correct with code "1" and wrong with
            // code "0", added after any choices it already has.
            if (null == judgeModel.choices) {
                judgeModel.choices = ChoicesModel()
                judgeModel.choices?.list = ArrayList()
            }
            fun itemModel(choiceResId: Int, choiceCode: String): ChoicesItemModel =
                    ChoicesItemModel().apply {
                        choice = getString(choiceResId)
                        code = choiceCode
                    }
            judgeModel.choices?.list?.apply {
                add(itemModel(R.string.exam_label_correct, "1"))
                add(itemModel(R.string.exam_label_wrong, "0"))
            }
        }
        // The type tag set here decides in createFragment which fragment shows the question.
        fun addQuestions(list: List<QuestionModel>?, type: String) {
            list?.forEach {
                it.questionType = type
                questionList.add(it)
            }
        }
        // The list is cleared first, so loading the paper again does not add its questions twice.
        questionList.clear()
        addQuestions(paperModel.singleList, "single")
        addQuestions(paperModel.multiList, "multi")
        addQuestions(paperModel.fillList, "fill")
        addQuestions(paperModel.judgeList, "judge")
        addQuestions(paperModel.lineList, "line")
        addQuestions(paperModel.qaList, "qa")
        // sortBy is stable, so questions with the same order keep the type order single, multi,
        // fill, judge, line, qa.
        if (questionList.size > 1) {
            questionList.sortBy {
                it.order
            }
        }
        findViewById<TextView>(R.id.question_count).text = getString(R.string.exam_format_question_count,
                questionList.size)
        // If the paper has no questions, index 0 is out of range, and the answer card with the
        // submit button is shown.
        replaceFragment(0)
    }

    private fun setTimerView(beginTime: Long, currentTime: Long, duration: Int) {
        // Takes the server's elapsed time off the full length. For example, begin 1000, current
        // 61000 and a length of 30 give 1800000 - 60000 = 1740000 ms.
        val timePassed = currentTime - beginTime
        val timeTill = duration * 60 * 1000 - timePassed
        findViewById<TimerTextView>(R.id.end_timer).setTimes(timeTill)
        findViewById<TimerTextView>(R.id.end_timer).timeTill = timeTill
        findViewById<TimerTextView>(R.id.end_timer).run()
    }

    /**
     * Keeps the per-type counts and scores for the answer card and shows the paper's full score.
     */
    private fun setSummary(summaryModel: SummaryModel?) {
        summary = summaryModel
        findViewById<TextView>(R.id.exam_total_score).text = getString(R.string.exam_format_total_score,
                summaryModel?.total?.score ?: 0.0)
    }

    /**
     * Any index outside the list, -1 by convention, means the answer card.
     */
    private fun isValidIndex(index: Int) = index in 0 until questionList.size


    internal fun replaceFragment(targetIndex: Int) {
        // An out-of-range index leaves currentIndex and currentQuestion alone, which is what lets
        // the card button return to the last question.
        if (isValidIndex(targetIndex)) {
            currentQuestion = questionList[targetIndex]
            currentIndex = targetIndex
        }
        // Question fragments are found again by their question id tag. The answer card is added
        // with no tag, so each call with an out-of-range index adds a new answer card fragment.
        val fragment = findFragment(targetIndex) ?: createFragment(targetIndex)
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            transaction.hide(it)
        }
        transaction.show(fragment)
        transaction.commit()
        // The bottom buttons are set for the new target before currentFragment changes.
        seiSubmitAnswer(targetIndex)
        seiCardPaper(targetIndex)
        currentFragment = fragment
    }

    /**
     * On a question, the button uploads and moves on (2562). On the answer card, it turns itself
     * off to block a second submit, then submits; only a failure turns it back on.
     */
    private fun seiSubmitAnswer(targetIndex: Int) {
        findViewById<TextView>(R.id.submit_and_next).isEnabled = true
        if (isValidIndex(targetIndex)) {
            findViewById<TextView>(R.id.submit_and_next).setOnClickListener {
                apiHandler.sendEmptyMessage(2562)
            }
            findViewById<TextView>(R.id.submit_and_next).setText(R.string.exam_label_submit_and_next)
            findViewById<TextView>(R.id.submit_and_next).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_right_arrow, 0)
        } else {
            findViewById<TextView>(R.id.submit_and_next).setOnClickListener {
                findViewById<TextView>(R.id.submit_and_next).isEnabled = false
                onEndDialog()
            }
            findViewById<TextView>(R.id.submit_and_next).setText(R.string.exam_label_submit_paper)
            findViewById<TextView>(R.id.submit_and_next).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_done, 0)
        }
    }

    /**
     * Switches the card button between "Answer card" and "Question".
     */
    private fun seiCardPaper(targetIndex: Int) {
        if (isValidIndex(targetIndex)) {
            findViewById<TextView>(R.id.answer_card).setText(R.string.exam_label_answer_card)
            findViewById<TextView>(R.id.answer_card).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_answer_card, 0, 0, 0)
            findViewById<TextView>(R.id.answer_card).setOnClickListener {
                replaceFragment(-1)
                seiCardPaper(-1)
                // The card is shown before 2562 is sent, so the upload's success callback sees
                // AnswerCardFragment and does not move to the next question.
                apiHandler.sendEmptyMessage(2562)
            }
        } else {
            findViewById<TextView>(R.id.answer_card).setText(R.string.exam_label_question)
            findViewById<TextView>(R.id.answer_card).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_paper, 0, 0, 0)
            findViewById<TextView>(R.id.answer_card).setOnClickListener {
                // Returns to currentIndex, which did not change while the card was shown.
                replaceFragment(currentIndex)
                seiCardPaper(currentIndex)
            }
        }
    }

    private fun findFragment(targetIndex: Int): Fragment? {
        // The answer card has no tag, so no lookup is made for it.
        if (!isValidIndex(targetIndex)) {
            return null
        }
        val question = questionList[targetIndex]
        return supportFragmentManager.findFragmentByTag(question.id)
    }

    private fun createFragment(targetIndex: Int): Fragment {
        val questionType = if (isValidIndex(targetIndex)) {
            questionList[targetIndex].questionType
        } else {
            "AnswerCardFragment"
        }
        // Judge questions reuse the single-choice fragment with their "correct"/"wrong" choices.
        // Any unknown type falls back to the answer card and logs a warning.
        val fragment = when (questionType) {
            "single" -> newSingleChoiceFragment(targetIndex)
            "multi" -> newMultipleChoiceFragment(targetIndex)
            "judge" -> newSingleChoiceFragment(targetIndex)
            "fill" -> newFillBlankFragment(targetIndex)
            "line" -> newLinePairFragment(targetIndex)
            "qa" -> newQaFragment(targetIndex)
            "AnswerCardFragment" -> newAnswerCardFragment()
            else -> {
                Log.w(TAG, "createFragment : EXAM_QUESTION_TYPE_???")
                newAnswerCardFragment()
            } // 原则上不存在
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Question fragments are tagged with their id so that findFragment can reuse them later.
        // This add is committed before the show transaction that the caller starts.
        transaction.add(R.id.exam_paper_frame, fragment, if (isValidIndex(targetIndex)) questionList[targetIndex].id else null).commit()
        return fragment
    }

    //OnFragmentListener callback
    override fun onAnswerChanged(questionId: String, userAnswer: String) {
        // Every question with a matching id gets the new answer. Its mark becomes 1 unless it is
        // 2, which is kept.
        for (questionModel in questionList) {
            if (questionId == questionModel.id) {
                questionModel.myAnswer = userAnswer
                if (questionModel.mark != 2) {
                    questionModel.mark = 1
                }
            }
        }
    }

    //OnFragmentListener callback
    override fun onMarkChanged(questionId: String, mark: Int) = Unit

    //OnAnswerCardFragmentListener callback
    override fun onQuestionSelected(index: Int) {
        // Any index the card passes in is checked by replaceFragment; an out-of-range one keeps
        // the answer card on screen.
        replaceFragment(index)
    }


    companion object {
        /**
         * The tag used for this activity's log lines.
         */
        const val TAG = "ExamActivity"
    }
}
