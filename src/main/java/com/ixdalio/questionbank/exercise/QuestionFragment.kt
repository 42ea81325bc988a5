/*
 * Displays one question of a paper, chosen by index, and shows or hides its answer, analysis and
 * statistics panels according to the paper's ExerciseSolution mode. The hosting context must
 * implement OnQuestionFragmentListener. That listener is captured in onAttach, used in onCreate to
 * fetch the QuestionModel, and consulted afterwards for the current mode through solution().
 * onViewCreated binds the content view, the analyze button, the answer frame, the analysis view
 * and the statistics frame from that model. updateQuestionViewVisibility then reapplies panel
 * visibility after view creation, on every resume, after the user answers, and when the analyze
 * button is clicked.
 */
package com.ixdalio.questionbank.exercise

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.widget.QuestionAnalyzeButtonView
import com.ixdalio.questionbank.exercise.widget.QuestionAnalyzeView
import com.ixdalio.questionbank.exercise.widget.QuestionAnswerSubjectiveView
import com.ixdalio.questionbank.exercise.widget.QuestionAnswerView
import com.ixdalio.questionbank.exercise.widget.QuestionContentView
import com.ixdalio.questionbank.exercise.widget.QuestionStatisticSiteView
import com.ixdalio.questionbank.exercise.widget.QuestionStatisticSubjectiveView
import com.ixdalio.questionbank.exercise.widget.QuestionStatisticUserView
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

import kotlin.jvm.JvmStatic

class QuestionFragment : Fragment() {

    private var questionIndex: Int = 0
    private var questionModel: QuestionModel? = null
    private var userId: String = ""
    private var subjectId: String = ""
    private var listenerQuestion: OnQuestionFragmentListener? = null

    private var questionContentView: QuestionContentView? = null
    private var answerView: FrameLayout? = null      // 用户答案
    private var analyzeView: QuestionAnalyzeView? = null
    private var statisticFrame: LinearLayout? = null // 统计信息（用户/站点 或 用户主观题评分）

    /**
     * Falls back to Exercise while no listener is attached, for example after onDetach, so callers
     * always receive a mode.
     */
    private fun solution(): ExerciseSolution {
        val listener = listenerQuestion
        return if (listener == null) {
            ExerciseSolution.Exercise
        } else {
            listener.paperSolution()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the model stays null, and onViewCreated then binds nothing. onAttach
        // runs before onCreate, so the listener is normally set by the time getQuestion is called.
        arguments?.let {
            questionIndex = it.getInt(ARG_INDEX)
            userId = it.getString(ARG_USER_ID) ?: ""
            subjectId = it.getString(ARG_SUBJECT_ID) ?: ""
            val listener = listenerQuestion
            // The model is fetched once here and this reference is kept for the fragment's
            // lifetime. The isReadAnalyze and isViewed flags written later go onto this object.
            questionModel = if (listener == null) {
                null
            } else {
                listener.getQuestion(questionIndex)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        questionModel?.let { model ->

            // 问题
            questionContentView = view.findViewById(R.id.question_content)
            questionContentView?.let { contentView ->
                contentView.showQuestion(model, solution())
                // The host is notified first. After that, only Single and Judgment questions
                // expand their panels immediately; Multiple and Subjective questions wait for the
                // analyze button instead.
                contentView.onUserAnswered = {
                    // 用户答题完毕
                    listenerQuestion?.onUserAnswered()
                    // 用户完成答题，展开解析
                    questionModel?.let {
                        when (it.type) {
                            QuestionType.Single, QuestionType.Judgment -> {
                                // 选择题和判断题答题后，展开解析。
                                updateQuestionViewVisibility()
                            }
                            else -> {
                                // 不处理
                            }
                        }
                    }
                }
            }

            // 解析
            val getAnalyze = view.findViewById<QuestionAnalyzeButtonView>(R.id.question_analyze_button)
            // The button defaults to GONE. It becomes VISIBLE only in Exercise mode, for Multiple
            // or Subjective questions whose status is Answered, Unanswered or None. For example, a
            // Single question in Exercise mode keeps the button hidden.
            var analyzeButtonVisibility = View.GONE
            if (solution() == ExerciseSolution.Exercise) {
                // 仅限练习
                when (model.type) {
                    QuestionType.Multiple, QuestionType.Subjective -> {
                        // 多选和主观题需要用户点击阅览解析
                        if (model.userAnswerWrapper.answerStatus == AnswerStatue.Answered ||
                            model.userAnswerWrapper.answerStatus == AnswerStatue.Unanswered ||
                            model.userAnswerWrapper.answerStatus == AnswerStatue.None
                        ) {
                            // 点击解析查阅
                            getAnalyze.onButtonClick {
                                // 禁用作答
                                questionContentView?.let {
                                    // A click locks answering, records on the shared model that
                                    // the analysis was read, and forces the panels open even when
                                    // the user's answer is still blank.
                                    it.disableAnswerView(solution())
                                }
                                // 记录查阅于卷子中
                                model.isReadAnalyze = true
                                // 展开解析
                                updateQuestionViewVisibility(forceVisibility = true)
                            }
                            analyzeButtonVisibility = View.VISIBLE
                        }
                    }
                    else -> {}
                }
            }
            // 仅限练习可用。默认隐藏解析入口。
            // 入口包含：多选、主观题主动阅览解析
            getAnalyze.visibility = analyzeButtonVisibility

            // 用户答案
            answerView = view.findViewById(R.id.question_answer_frame)
            // This must run after answerView is assigned, because updateQuestionViewData does
            // nothing while answerView is null.
            updateQuestionViewData(model)

            // 分析
            analyzeView = view.findViewById(R.id.question_analyze)
            analyzeView?.showAnalyze(model)

            // 正确率、得分率
            statisticFrame = view.findViewById(R.id.question_statistic_frame)
            // The frame is cleared first so that it holds only the statistic views added below.
            statisticFrame?.let { statisticFrame ->
                statisticFrame.removeAllViews()
                when (model.type) {
                    // Objective question types get two statistic views, added in order: the user's
                    // statistics above the site's.
                    QuestionType.Multiple, QuestionType.Single, QuestionType.Judgment -> {
                        val userStatistic = QuestionStatisticUserView(view.context)
                        userStatistic.showStatistic(model)
                        statisticFrame.addView(userStatistic)

                        val siteStatistic = QuestionStatisticSiteView(view.context)
                        siteStatistic.showStatistic(model)
                        statisticFrame.addView(siteStatistic)
                    }
                    QuestionType.Subjective -> {
                        // Subjective questions get a single scoring statistic view in place of the
                        // user and site pair.
                        val subjectiveStatistic = QuestionStatisticSubjectiveView(view.context)
                        subjectiveStatistic.showStatistic(model)
                        statisticFrame.addView(subjectiveStatistic)
                    }
                    else -> {}
                }
            }
        }

        // 根据答题和解析，更新解析UI元素
        updateQuestionViewVisibility(forceVisibility = false)
    }

    override fun onResume() {
        super.onResume()
        // 根据解析、答题，更新解析UI元素
        questionModel?.userAnswerWrapper?.isViewed = true
        updateQuestionViewVisibility(forceVisibility = false)
    }

    /**
     * Rebuilds the answer frame from scratch on every call. In ExamScore mode a Subjective
     * question shows its exam score rather than the answer. Question types outside the listed ones
     * leave the frame empty.
     */
    private fun updateQuestionViewData(model: QuestionModel) {
        answerView?.let { contentView ->
            contentView.removeAllViews()
            when (model.type) {
                QuestionType.Multiple, QuestionType.Single, QuestionType.Judgment -> {
                    val answerView = QuestionAnswerView(contentView.context)
                    answerView.showAnswer(model)
                    contentView.addView(answerView)
                }
                QuestionType.Subjective -> {
                    val answerView = QuestionAnswerSubjectiveView(contentView.context)
                    if (solution() == ExerciseSolution.ExamScore) {
                        answerView.showExamScore(model)
                    } else {
                        answerView.showAnswer(model)
                    }
                    contentView.addView(answerView)
                }
                else -> {}
            }
        }
    }

    /**
     * Gives all three panels the same visibility and then redraws the answer from the current
     * model. Each visibility change therefore also refreshes the answer content.
     */
    private fun QuestionFragment.applyViewVisibility(visibility: Int) {
        answerView?.visibility = visibility
        analyzeView?.visibility = visibility
        statisticFrame?.visibility = visibility
        questionModel?.let {
            updateQuestionViewData(it)
        }
    }

    /**
     * In Exercise mode, a blank showAnswer hides the panels unless forced. For example, showAnswer
     * "" with forceVisibility false gives GONE, the button click passing true gives VISIBLE, and
     * any non-blank answer gives VISIBLE. Exam mode always hides the panels and Analyze mode
     * always shows them.
     */
    private fun updateQuestionViewVisibility(forceVisibility: Boolean = false) {
        when (solution()) {
            ExerciseSolution.Exercise -> {
                // 隐藏或展示相关的解析UI元素：解析、答题、统计等
                // 如果用户答案为空，就隐藏，否则展示
                // 如果用户主动要求显示，那么不做隐藏。
                questionModel?.let { model ->
                    if (model.userAnswerWrapper.showAnswer.isBlank()) {
                        if (forceVisibility) {
                            applyViewVisibility(View.VISIBLE)
                        } else {
                            applyViewVisibility(View.GONE)
                        }
                    } else {
                        applyViewVisibility(View.VISIBLE)
                    }
                }

            }
            // Hiding here keeps the analysis and statistics out of view while the paper is being
            // sat.
            ExerciseSolution.Exam -> {
                // 总是隐藏相关解析UI元素：解析、答题、统计等
                applyViewVisibility(View.GONE)
            }
            ExerciseSolution.Analyze -> {
                // 总是展示解析元素
                applyViewVisibility(View.VISIBLE)
            }
            ExerciseSolution.ExamScore -> {
                // 主观题：展示答案、响应者评分
                // 其它: 隐藏题目答案/纠错/解析
                questionModel?.let { model ->
                    // 禁用作答
                    questionContentView?.disableAnswerView(solution())

                    // Subjective questions set each panel separately rather than through
                    // applyViewVisibility, because statistics stay hidden while the answer and
                    // analysis are shown.
                    if (model.type == QuestionType.Subjective) {
                        // 主观题展示所答答案和评分。
                        answerView?.visibility = View.VISIBLE
                        analyzeView?.visibility = View.VISIBLE
                        statisticFrame?.visibility = View.GONE

                        // Redraws the answer so that updateQuestionViewData takes its ExamScore
                        // branch and shows the score.
                        updateQuestionViewData(model)
                    } else {
                        // 其它题目，隐藏一切元素。
                        applyViewVisibility(View.GONE)
                    }
                }
            }
            else -> {}
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes the fragment fail on attach with a
        // RuntimeException.
        if (context is OnQuestionFragmentListener) {
            this.listenerQuestion = context
        } else {
            throw RuntimeException("$context must implement OnQuestionFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops the fragment from holding a detached host. From then on,
        // solution() returns Exercise and the answered callback is dropped.
        this.listenerQuestion = null
    }

    /**
     * The fragment reads question data, the paper mode and answer notifications only through this
     * contract with its host.
     */
    interface OnQuestionFragmentListener {
        // 获取题目
        fun getQuestion(index: Int): QuestionModel
        // 获取卷子解析类型
        fun paperSolution(): ExerciseSolution
        // 用户完成作答
        fun onUserAnswered()
    }

    companion object {

        /**
         * The index key differs in style from the other two keys, but each key is used
         * consistently by both newInstance and onCreate.
         */
        private const val ARG_INDEX = "index"
        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_SUBJECT_ID = "ARG_SUBJECT_ID"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param index question index
         * @return A new instance of fragment QuestionFragment.
         */
        @JvmStatic
        fun newInstance(userId: String, subjectId: String, index: Int): QuestionFragment {
            // The values travel in the arguments bundle, which the framework keeps across fragment
            // recreation, so onCreate can reread the index and fetch the model again.
            val fragment = QuestionFragment()
            val args = Bundle()
            args.putInt(ARG_INDEX, index)
            args.putString(ARG_USER_ID, userId)
            args.putString(ARG_SUBJECT_ID, subjectId)
            fragment.arguments = args
            return fragment
        }
    }
}
