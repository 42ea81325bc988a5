/*
 * Builds an answer card: a vertical list with one row per question type in questionMap. Each row
 * shows the type name, a tally of answered or viewed questions, a five-column grid of question
 * numbers and a two-column status legend. solutionAddition decides the row layout and whether rows
 * count answers or views. exerciseSolution decides which status colours appear. In Report mode a
 * summary header filled from extendedData takes position 0, and each group row moves down by one;
 * tapping a number passes the matching QuestionModel to onNumberClick.
 */
package com.ixdalio.questionbank.exercise

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.view.CircleProgressView
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.PaperReportModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * questionMap may be null, and then nothing is bound; its key iteration order fixes the order of
 * the group rows. extendedData is read only in Report mode, and only when it is a
 * PaperReportModel.
 */
class AnswerCardGroupAdapter(private val exerciseSolution: ExerciseSolution,
                             private val questionMap: Map<QuestionType, List<QuestionModel>>?,
                             private val solutionAddition: ExerciseSolutionAddition, private val extendedData: Any? = null,
                             private val onNumberClick: (questionModel: QuestionModel) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Enum ordinals double as view type ids. Only position 0 in Report mode gets the header type,
     * so every other position, and every position in the None and WrongAnalyze modes, uses the
     * group layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if(solutionAddition == ExerciseSolutionAddition.Report && position == 0) {
            ExerciseSolutionAddition.Report.ordinal
        }else{
            ExerciseSolutionAddition.None.ordinal
        }
    }

    /**
     * Which layout is inflated depends only on the view type from getItemViewType, not on
     * solutionAddition.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == ExerciseSolutionAddition.Report.ordinal) {
            val inflater = LayoutInflater.from(parent.context)
            AnswerCardGroupForReportViewHolder(inflater, parent)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            AnswerCardGroupViewHolder(inflater, parent)
        }
    }

    /**
     * A null questionMap leaves every holder unbound, including the report header.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        questionMap?.apply {
            when (solutionAddition) {
                // The header stays unbound when extendedData is missing or is not a
                // PaperReportModel.
                ExerciseSolutionAddition.Report -> {
                    if (holder is AnswerCardGroupViewHolder) {
                        // Position 0 is the header, so group rows start at 1; subtracting one maps
                        // position 1 to the first key.
                        onExerciseSolutionAdditionNone(holder, position - 1, this)
                    } else if (holder is AnswerCardGroupForReportViewHolder) {
                        (extendedData as? PaperReportModel)?.also { reportModel ->
                            onExerciseSolutionAdditionReport(holder, reportModel)
                        }
                    }
                }
                ExerciseSolutionAddition.None -> {
                    if (holder is AnswerCardGroupViewHolder) {
                        onExerciseSolutionAdditionNone(holder, position, this)
                    }
                }
                // Only this mode counts viewed versus unviewed questions instead of answer
                // results.
                ExerciseSolutionAddition.WrongAnalyze -> {
                    if (holder is AnswerCardGroupViewHolder) {
                        onExerciseSolutionAdditionWrong(holder, position, this)
                    }
                }
            }
        }
    }

    /**
     * Report adds one slot for the header, so a map of 3 types gives 4 items, and a null map still
     * gives 1 slot. The other modes give one item per key, or 0 without a map.
     */
    override fun getItemCount(): Int {
        return if(solutionAddition == ExerciseSolutionAddition.Report) {
            (this.questionMap?.let { it.size + 1 } ?: 1)
        }else{
            this.questionMap?.size?.run { this } ?: 0
        }
    }

    private fun onExerciseSolutionAdditionNone(holder: AnswerCardGroupViewHolder, position: Int,
                                               questionMap: Map<QuestionType, List<QuestionModel>>) {
        // position is already adjusted for any header, so it indexes the key list directly. A
        // missing list falls back to empty, which gives zero counts and an empty grid.
        val type = questionMap.keys.toList()[position]
        val questionList = questionMap[type] ?: ArrayList()

        holder.typeView.text = type.description

        // Groups the questions into lists by answer status and only the list sizes are used below.
        // A status with no questions has no entry, hence the zero defaults.
        val agMap = questionList.groupingBy { it.userAnswerWrapper.answerStatus }
                .aggregateTo(mutableMapOf()) { _, accumulator: MutableList<QuestionModel>?, element: QuestionModel, first ->
                    (accumulator ?: mutableListOf()).apply { add(element) }
                }
        val answerCount = agMap[AnswerStatue.Answered]?.size ?: 0
        val noneCount = agMap[AnswerStatue.None]?.size ?: 0
        val rightCount = agMap[AnswerStatue.Right]?.size ?: 0
        val wrongCount = agMap[AnswerStatue.Wrong]?.size ?: 0
        val unansweredCount = agMap[AnswerStatue.Unanswered]?.size ?: 0
        val totalCount = questionList.size
        // Right and Wrong both count as answered here, so 10 questions with 3 Answered, 2 Right, 1
        // Wrong and 4 None read as 10 total and 6 answered.
        val statusTitle = "共${totalCount}题，已作答${answerCount + rightCount + wrongCount}题"
        holder.countView.text = statusTitle

        // 题号列表
        val numberListView = holder.numberListView
        // A new layout manager and adapter are set on every bind, so a recycled holder does not
        // keep another type's numbers.
        numberListView.layoutManager = GridLayoutManager(numberListView.context, 5)
        // The grid passes back the clicked number. Every question in this row whose questionNumber
        // equals it is handed to onNumberClick, so duplicate numbers fire more than once and an
        // unmatched one fires nothing.
        numberListView.adapter = AnswerCardNumberAdapter(createQuestionNumberList(questionList)) {
            questionList.forEach { questionModel ->
                if (questionModel.questionNumber == it) {
                    onNumberClick.invoke(questionModel)
                }
            }
        }
        numberListView.isNestedScrollingEnabled = false

        // 做题状态列表
        val questionStatusCountMap = mutableMapOf<AnswerStatue, Int>()
        // Only positive counts are stored, so a status with no questions gets no legend chip.
        // mutableMapOf keeps insertion order, so the order of the calls below sets the legend
        // order.
        fun addCountMap(statue: AnswerStatue, count: Int) {
            if (count > 0) {
                questionStatusCountMap[statue] = count
            }
        }
        // Practice and analysis show correctness, while both exam modes reduce results to answered
        // versus unanswered.
        when (exerciseSolution) {
            ExerciseSolution.Exercise, ExerciseSolution.Analyze -> {
                addCountMap(AnswerStatue.Answered, answerCount)
                addCountMap(AnswerStatue.Right, rightCount)
                // None and Unanswered both mean no answer was given, so they share one chip.
                addCountMap(AnswerStatue.Unanswered, unansweredCount + noneCount)
                addCountMap(AnswerStatue.Wrong, wrongCount)
            }
            ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                // For example, 2 Right, 1 Wrong and 3 Answered give a single answered entry of 6.
                addCountMap(AnswerStatue.Answered, answerCount + rightCount + wrongCount)
                addCountMap(AnswerStatue.Unanswered, unansweredCount + noneCount)
            }
        }

        val statusListView = holder.statusListView
        // Legend chips are laid out two per row.
        statusListView.layoutManager = GridLayoutManager(statusListView.context, 2)
        statusListView.adapter = AnswerCardStatusAdapter(createQuestionStatusListByAnswerStatus(questionStatusCountMap))
        statusListView.isNestedScrollingEnabled = false
    }

    // 按错题解析显示：未查看、已查看
    private fun onExerciseSolutionAdditionWrong(holder: AnswerCardGroupViewHolder, position: Int,
                                                questionMap: Map<QuestionType, List<QuestionModel>>) {
        // Looks up the row the same way as the answer-status binding, but splits the questions by
        // isViewed.
        val type = questionMap.keys.toList()[position]
        val questionList = questionMap[type] ?: ArrayList()

        holder.typeView.text = type.description

        val agMap = questionList.groupingBy { it.userAnswerWrapper.isViewed }
                .aggregateTo(mutableMapOf()) { _, accumulator: MutableList<QuestionModel>?, element: QuestionModel, first ->
                    (accumulator ?: mutableListOf()).apply { add(element) }
                }
        val haveViewedCount = agMap[true]?.size ?: 0
        val unViewedCount = agMap[false]?.size ?: 0
        val totalCount = questionList.size
        // With 8 questions of which 5 are viewed, the title reads 8 total and 5 viewed. The
        // unviewed count only decides whether its legend chip appears.
        val statusTitle = "共${totalCount}题，已查看${haveViewedCount}题"
        holder.countView.text = statusTitle

        // 题号列表
        val numberListView = holder.numberListView
        numberListView.layoutManager = GridLayoutManager(numberListView.context, 5)
        numberListView.adapter = AnswerCardNumberAdapter(createQuestionNumberList(questionList)) {
            questionList.forEach { questionModel ->
                if (questionModel.questionNumber == it) {
                    onNumberClick.invoke(questionModel)
                }
            }
        }
        numberListView.isNestedScrollingEnabled = false

        // 做题状态列表
        val questionStatusCountMap = mutableListOf<AnswerCardGroupShowInfo>()
        // These chips carry fixed labels with no counts. They reuse the answered and unanswered
        // backgrounds for viewed and unviewed.
        if(haveViewedCount > 0) {
            questionStatusCountMap.add(AnswerCardGroupShowInfo("已查看题目", bgRes = R.drawable.bg_answer_card_status_answered))
        }
        if(unViewedCount > 0) {
            questionStatusCountMap.add(AnswerCardGroupShowInfo("未查看题目", bgRes = R.drawable.bg_answer_card_status_unanswered))
        }

        val statusListView = holder.statusListView
        statusListView.layoutManager = GridLayoutManager(statusListView.context, 2)
        statusListView.adapter = AnswerCardStatusAdapter(questionStatusCountMap)
        statusListView.isNestedScrollingEnabled = false
    }

    /**
     * Fills the header directly from the report model, reading nothing from questionMap.
     */
    private fun onExerciseSolutionAdditionReport(holder: AnswerCardGroupForReportViewHolder, reportModel: PaperReportModel) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.paper_name).text = reportModel.name

        view.findViewById<TextView>(R.id.score).text = reportModel.score.toString()
        // toInt drops any fraction of the total score in this text.
        view.findViewById<TextView>(R.id.total_score).text = view.context.getString(R.string.score_tip, reportModel.totalScore.toInt())
        // Progress is the score as a percentage of the total: a score of 45 out of 60 gives 75.
        view.findViewById<CircleProgressView>(R.id.paper_progress_score)
                .progress = reportModel.score.toFloat() / reportModel.totalScore.toFloat() * 100.toFloat()

        view.findViewById<TextView>(R.id.answer_duration).text = reportModel.answerDuration
        view.findViewById<TextView>(R.id.duration).text = view.context.getString(R.string.duration_total, reportModel.duration)

        view.findViewById<TextView>(R.id.right_rate).text = reportModel.rightRate
        view.findViewById<TextView>(R.id.beat_rate).text = view.context.getString(R.string.beat_tip, reportModel.beatRate)

        view.findViewById<TextView>(R.id.ranking).text = reportModel.ranking.toString()
        view.findViewById<TextView>(R.id.answer_count).text = view.context.getString(R.string.answer_count, reportModel.answerCount)
    }

    /**
     * Produces one grid cell per question in list order, pairing its number text with a text
     * colour and a background.
     */
    private fun createQuestionNumberList(questionList: List<QuestionModel>): List<AnswerCardGroupShowInfo> {
        val questionNumberList = mutableListOf<AnswerCardGroupShowInfo>()
        questionList.forEach { questionModel ->
            val questionNumber = questionModel.questionNumber.toString()

            // Text colour follows solutionAddition. It is white for an answered question in the
            // None and Report modes, or for a viewed one in WrongAnalyze, and black otherwise.
            val textColor: Int
            textColor = when (this.solutionAddition) {
                ExerciseSolutionAddition.None, ExerciseSolutionAddition.Report -> {
                    when (questionModel.userAnswerWrapper.answerStatus) {
                        AnswerStatue.Right,
                        AnswerStatue.Wrong,
                        AnswerStatue.Answered -> Color.WHITE
                        else -> Color.BLACK
                    }
                }
                ExerciseSolutionAddition.WrongAnalyze -> { // 按错题解析
                    if(questionModel.userAnswerWrapper.isViewed) {
                        Color.WHITE
                    }else{
                        Color.BLACK
                    }
                }
            }

            // Background follows exerciseSolution instead. Exercise always colours by answer
            // status, even in WrongAnalyze, while Analyze switches to viewed state in that mode.
            val bgRes: Int
            when (this.exerciseSolution) {
                ExerciseSolution.Exercise -> {
                    bgRes = when (questionModel.userAnswerWrapper.answerStatus) {
                        AnswerStatue.Right -> R.drawable.bg_answer_card_status_right
                        AnswerStatue.Wrong -> R.drawable.bg_answer_card_status_wrong
                        AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                }
                ExerciseSolution.Analyze -> {
                    bgRes = when (this.solutionAddition) {
                        ExerciseSolutionAddition.None, ExerciseSolutionAddition.Report -> when (questionModel.userAnswerWrapper.answerStatus) {
                            AnswerStatue.Right -> R.drawable.bg_answer_card_status_right
                            AnswerStatue.Wrong -> R.drawable.bg_answer_card_status_wrong
                            AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                            else -> R.drawable.bg_answer_card_status_unanswered
                        }
                        ExerciseSolutionAddition.WrongAnalyze -> if(questionModel.userAnswerWrapper.isViewed) {
                            R.drawable.bg_answer_card_status_answered
                        }else{
                            R.drawable.bg_answer_card_status_unanswered
                        }
                    }
                }
                // Exams hide correctness: Right, Wrong and Answered share the answered background.
                ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                    bgRes = when (questionModel.userAnswerWrapper.answerStatus) {
                        AnswerStatue.Right,
                        AnswerStatue.Wrong,
                        AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                }
            }
            questionNumberList.add(AnswerCardGroupShowInfo(questionNumber, textColor, bgRes))
        }
        return questionNumberList
    }

    /**
     * Turns the status counts into legend chips in the map's order. Each label is a status word
     * followed by the count and 题, for example 正确3题 for three right answers.
     */
    private fun createQuestionStatusListByAnswerStatus(questionStatusCountMap: Map<AnswerStatue, Int>): List<AnswerCardGroupShowInfo> {
        val statusList = mutableListOf<AnswerCardGroupShowInfo>()
        questionStatusCountMap.entries.forEach {
            val status: String
            val bgRes: Int
            when (this.exerciseSolution) {
                ExerciseSolution.Exercise, ExerciseSolution.Analyze -> {
                    status = when (it.key) {
                        AnswerStatue.Right -> "正确"
                        AnswerStatue.Wrong -> "错误"
                        AnswerStatue.Answered -> "已作答"
                        else -> "未作答"
                    } + it.value + '题'
                    bgRes = when (it.key) {
                        AnswerStatue.Right -> R.drawable.bg_answer_card_status_right
                        AnswerStatue.Wrong -> R.drawable.bg_answer_card_status_wrong
                        AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                    statusList.add(AnswerCardGroupShowInfo(status, bgRes = bgRes))
                }
                // Right and Wrong take the same label and background as Answered, which matches
                // the merged exam counts.
                ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                    status = when (it.key) {
                        AnswerStatue.Right,
                        AnswerStatue.Wrong,
                        AnswerStatue.Answered -> "已作答"
                        else -> "未作答"
                    } + it.value + '题'
                    bgRes = when (it.key) {
                        AnswerStatue.Right,
                        AnswerStatue.Wrong,
                        AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                    statusList.add(AnswerCardGroupShowInfo(status, bgRes = bgRes))
                }
            }
        }
        return statusList
    }
}
