/*
 * Keeps a sliding window of a paper's questions loaded page by page, numbering each question from
 * its page offset and tracking which page to fetch next in either direction. parsePaperInfoModel
 * must run first, because it seeds totalNumber and the list that parseNextPaperInfoModel,
 * parsePreviousPaperInfoModel and the needLoading checks read through first() and last(). Question
 * numbers are 1-based, while currentQuestionIndex and getQuestion use 0-based indexes, so number n
 * sits at index n - 1. The remaining properties read the same list to build answer uploads,
 * subjective scores and navigation hints.
 */
package com.ixdalio.questionbank.exercise

import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType
import com.ixdalio.rx.network.questionbank.SubjectiveScoreModel
import com.ixdalio.rx.network.questionbank.UserAnswerQuestionModel

class ExerciseData {

    /**
     * Stays sorted ascending by questionNumber with no duplicate numbers, so first() and last()
     * are the bounds of the loaded window.
     */
    private val questionModelList = arrayListOf<QuestionModel>()
    /**
     * startIndex is the 0-based index where the next request should begin and itemSize is its
     * count; itemSize 0 means the end of the paper is already loaded.
     */
    val nextPage = object : PagingInfo() {
        override val isValid: Boolean
            get() = itemSize > 0
    }
    /**
     * A startIndex of -1 means nothing precedes the loaded window.
     */
    val previousPage = object : PagingInfo() {
        override val isValid: Boolean
            get() = startIndex >= 0
    }

    var userId = ""
    var subjectId = ""
    var sectionId = ""
    var recordId = ""
    var solution = ExerciseSolution.Exercise

    //刷题或查看分析时，为章节数量，考试为全部题目数量
    var totalNumber = 0
    //考试总时长（刷题为0）
    var examDuration = 0
    //考试剩余时间（刷题为0）
    var examRemainingTime = 0
    //当前题目序号
    var currentQuestionIndex = 0

    /**
     * Resets the totals from the server but appends to the list rather than clearing it, so
     * numbers already held keep their existing entries.
     */
    fun parsePaperInfoModel(model: PaperInfoModel) {
        recordId = model.examInfo.recordId
        totalNumber = model.totalSize
        examDuration = model.examInfo.examDuration
        examRemainingTime = model.examInfo.examRemainingTime
        currentQuestionIndex = model.pageOffset
        val questionList = model.questionList
        //题目偏移量
        val questionOffset = questionList.size
        //下一页信息更新
        updateNextPageInfo(totalNumber, questionOffset, model.pageOffset + questionOffset)
        //上一页信息更新
        val startOffset = nextPage.startIndex - questionOffset
        updatePreviousPageInfo(totalNumber, questionOffset, startOffset)
        // When the whole paper arrives at once, startOffset is 0; otherwise it equals pageOffset.
        // For example, with total 250, pageOffset 100 and 100 questions, the next page starts at
        // 200, the numbers become 101..200, and the previous page is 0 with 100 items.
        questionList.forEachIndexed { index, questionModel ->
            questionModel.questionNumber = index + startOffset + 1
        }
        addNewModelList(questionList)
    }

    /**
     * Needs a non-empty list, since the last loaded number equals the 0-based index of the
     * following question. For example, with last number 200 and 50 new questions of 250, the sum
     * reaches the total, so nextPage closes and the new questions become 201..250. previousPage is
     * left unchanged.
     */
    fun parseNextPaperInfoModel(model: PaperInfoModel) {
        val questionList = model.questionList
        //题目偏移量
        val questionOffset = questionList.size
        //下一页信息更新
        updateNextPageInfo(totalNumber, questionOffset, questionModelList.last().questionNumber + questionOffset)
        val startOffset = nextPage.startIndex - questionOffset
        questionList.forEachIndexed { index, questionModel ->
            questionModel.questionNumber = index + startOffset + 1
        }
        addNewModelList(questionList)
    }

    /**
     * Counts backwards from the first loaded number. For example, first number 151 with 100
     * questions gives startOffset 50, numbers 51..150, and a previous page of 0 with 50 items.
     */
    fun parsePreviousPaperInfoModel(model: PaperInfoModel) {
        val questionList = model.questionList
        //题目偏移量
        val questionOffset = questionList.size
        //上一页信息更新
        val startOffset = questionModelList.first().questionNumber - 1 - questionOffset
        updatePreviousPageInfo(totalNumber, questionOffset, startOffset)
        questionList.forEachIndexed { index, questionModel ->
            questionModel.questionNumber = index + startOffset + 1
        }
        addNewModelList(questionList)
    }

    /**
     * Closes paging (itemSize 0, startIndex at totalSize) when the batch is the whole paper or
     * reaches its end; otherwise the next request asks for 100 from nextPageIndex.
     */
    private fun updateNextPageInfo(totalSize: Int, currentSize: Int, nextPageIndex: Int) {
        nextPage.startIndex = when {
            totalSize == currentSize -> {
                nextPage.itemSize = 0
                totalSize
            }
            totalSize == nextPageIndex -> {
                nextPage.itemSize = 0
                totalSize
            }
            else -> {
                nextPage.itemSize = 100
                nextPageIndex
            }
        }
    }

    /**
     * currentPageIndex is the 0-based start of the loaded window. The previous request starts up
     * to 100 earlier, clamped at 0, and its itemSize only fills the gap up to the window, so 50
     * gives start 0 with 50 items.
     */
    private fun updatePreviousPageInfo(totalSize: Int, currentSize: Int, currentPageIndex: Int) {
        previousPage.startIndex = when {
            totalSize == currentSize -> -1
            currentPageIndex == 0 -> -1
            else -> {
                var pageIndex = currentPageIndex - 100
                if (pageIndex < 0) pageIndex = 0
                pageIndex
            }
        }
        previousPage.itemSize = if (previousPage.startIndex < 0 || currentPageIndex == 0)
            0
        else
            currentPageIndex - previousPage.startIndex
    }

    /**
     * A question whose number is already loaded is dropped, so the earlier copy and any answer on
     * it stay. The sort restores order after a previous page is appended at the end.
     */
    private fun addNewModelList(modelList: List<QuestionModel>) {
        modelList.forEach { questionModel ->
            val isNotContain = questionModelList.none {
                it.questionNumber == questionModel.questionNumber
            }
            if (isNotContain)
                questionModelList.add(questionModel)
        }
        if (questionModelList.size > 1)
            questionModelList.sortBy {
                it.questionNumber
            }
    }

    /**
     * Returns a fresh QuestionModel instead of null when the index is outside the loaded window.
     */
    fun getQuestion(index: Int): QuestionModel {
        return questionModelList.firstOrNull { index == (it.questionNumber - 1) } ?: QuestionModel()
    }

    val currentQuestion: QuestionModel get() {
        return questionModelList.firstOrNull { currentQuestionIndex == (it.questionNumber - 1) } ?: QuestionModel()
    }

    /**
     * With last loaded number 100, this fires once currentQuestionIndex is 98 or more.
     */
    val needLoadingNextPage: Boolean
        get() {
            return nextPage.isValid &&
                    currentQuestionIndex + 3 > questionModelList.last().questionNumber
        }

    /**
     * With first loaded number 101, this fires while currentQuestionIndex is 103 or less, because
     * the index is compared against a 1-based number.
     */
    val needLoadingPreviousPage: Boolean
        get() {
            if (!previousPage.isValid) return false
            return currentQuestionIndex - 3 < questionModelList.first().questionNumber
        }

    /**
     * Each group keeps ascending question order because the list is sorted.
     */
    fun questionGroupByType(): Map<QuestionType, List<QuestionModel>> {
        return questionModelList.groupBy {
            it.type
        }
    }

    /**
     * Stores questionNumber - 1, matching the index used by currentQuestion, when the question is
     * in the loaded window.
     */
    fun setCurrentQuestionByNumber(questionNumber: Int) {
        val findIndex = questionModelList.firstOrNull {
            it.questionNumber == questionNumber
        }?.let {
            it.questionNumber - 1
        }
        findIndex?.let { currentQuestionIndex = it }
    }

    /**
     * Only answers changed by the user are included. Any status other than Right or Wrong is sent
     * as None, and a null sectionId becomes an empty chapterId.
     */
    val userAnswerQuestion: List<UserAnswerQuestionModel>
        get() {
            val userAnswerQuestionList = arrayListOf<UserAnswerQuestionModel>()
            questionModelList.forEach { questionModel ->
                if (questionModel.userAnswerWrapper.isAnswerModify)
                    userAnswerQuestionList.add(
                        UserAnswerQuestionModel(
                            questionIndex = questionModel.questionNumber - 1,
                            questionId = questionModel.questionId,
                            answer = questionModel.userAnswerWrapper.showAnswer,
                            readAnalyze = questionModel.isReadAnalyze,
                            status = when (questionModel.userAnswerWrapper.answerStatus) {
                                AnswerStatue.Right -> AnswerStatue.Right
                                AnswerStatue.Wrong -> AnswerStatue.Wrong
                                else -> AnswerStatue.None
                            },
                            questionType = questionModel.type,
                            chapterId = questionModel.sectionId ?: ""
                        )
                    )
            }
            return userAnswerQuestionList
        }

    /**
     * Returns the 0-based index of the first loaded question whose status is None or Unanswered.
     * If none is found, or its number is past totalNumber, it returns totalNumber instead. For
     * example, with a total of 50, a first unanswered number of 7 gives 6, and all answered gives
     * 50.
     */
    val unansweredQuestionIndex: Int
        get() {
            val unansweredQuestionNumber = questionModelList
                .firstOrNull {
                    (it.userAnswerWrapper.answerStatus == AnswerStatue.None ||
                            it.userAnswerWrapper.answerStatus == AnswerStatue.Unanswered)
                }
                ?.questionNumber ?: 0
            return if (unansweredQuestionNumber in 1..totalNumber)
                unansweredQuestionNumber - 1
            else
                totalNumber
        }

    /**
     * Compares the 0-based index with totalNumber - 1, so index 49 is the last of 50.
     */
    val isLastQuestion: Boolean
        get() {
            return currentQuestionIndex == totalNumber - 1
        }

    /**
     * 是否有用户需要打分的问题
     */
    fun hasNeedScoreQuestion(): Boolean {
        return needScoreQuestion() != null
    }

    /**
     * Returns the first subjective question, in ascending number order, whose answer changed but
     * whose user score is not yet saved; returns null when there is none.
     */
    fun needScoreQuestion(): QuestionModel? {
        return questionModelList.firstOrNull {
            it.type == QuestionType.Subjective
                    && it.userAnswerWrapper.isAnswerModify
                    && !it.questionScore.isUserScoreSaved
        }
    }

    /**
     * 获取所有主观题的得分
     * 未曾打过分的题目默认为0
     */
    val userScoreQuestion: List<SubjectiveScoreModel>
        get() {
            val subjectiveScoreList = arrayListOf<SubjectiveScoreModel>()
            // Only loaded subjective questions are included, in ascending number order.
            questionModelList.forEach { questionModel ->
                if (questionModel.type == QuestionType.Subjective) {
                    subjectiveScoreList.add(
                        SubjectiveScoreModel(
                            questionId = questionModel.questionId,
                            score = if (questionModel.questionScore.isUserScoreSaved)
                                questionModel.questionScore.userScore
                            else
                                0.0
                        )
                    )
                }
            }
            return subjectiveScoreList
        }
}
