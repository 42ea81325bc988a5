/*
 * Gson mapping for the paper_info response, which apiPaperInfo unwraps so that only the PaperModel
 * reaches the listener. A paper has one nullable question list per type, timing and display
 * values, and a summary of item counts and scores per type. Each QuestionModel holds its choices,
 * its mark state and the user's answer. The answer setter raises answerModify, which separates
 * answers changed in code from answers loaded with the paper.
 */
package com.ixdalio.examkit.net

import com.google.gson.annotations.SerializedName

class PaperInfoModel : BaseModel() {
    @SerializedName("paper")
    var paper: PaperModel? = null

    class PaperModel {
        @SerializedName("id")
        var paperId: String = ""

        /**
         * Each list stays null when the JSON has no such key; it is not replaced by an empty list.
         */
        @SerializedName("single_list")
        var singleList: List<QuestionModel>? = null
        @SerializedName("multi_list")
        var multiList: List<QuestionModel>? = null
        @SerializedName("judge_list")
        var judgeList: List<QuestionModel>? = null
        @SerializedName("fill_list")
        var fillList: List<QuestionModel>? = null
        @SerializedName("qa_list")
        var qaList: List<QuestionModel>? = null
        @SerializedName("line_list")
        var lineList: List<QuestionModel>? = null

        @SerializedName("begin_at")
        var beginAt: Long = 0
        @SerializedName("current_time")
        var currentTime: Long = 0
        @SerializedName("show_type")
        var showType: Int = 0

        @SerializedName("summary")
        var summary: SummaryModel? = null
    }

    class SummaryModel {
        @SerializedName("total")
        var total: QuestionAttributeModel? = null

        @SerializedName("single")
        var single: QuestionAttributeModel? = null

        /**
         * This summary key is "multiple", while the matching question list uses "multi_list".
         */
        @SerializedName("multiple")
        var multiple: QuestionAttributeModel? = null

        @SerializedName("judge")
        var judge: QuestionAttributeModel? = null

        @SerializedName("fill")
        var fill: QuestionAttributeModel? = null

        @SerializedName("qa")
        var qa: QuestionAttributeModel? = null

        @SerializedName("line")
        var line: QuestionAttributeModel? = null
    }

    class QuestionAttributeModel {
        @SerializedName("items")
        var items: Int = 0

        @SerializedName("score")
        var score: Double = 0.0
    }

    class QuestionModel {
        @SerializedName("id")
        var id: String = ""

        @SerializedName("order")
        var order: Int = 0

        @SerializedName("question")
        var question: String = ""

        @SerializedName("choices")
        var choices: ChoicesModel? = null

        @ExamQuestionType
        var questionType: String = EXAM_QUESTION_TYPE_NAN

        @ExamQuestionMark
        @SerializedName("mark")
        var mark: Int = 0

        @SerializedName("my_answer")
        var myAnswer: String = ""
            set(value) {
                field = value
                answerModify = true
            }

        /**
         * Never reset here; code that depends on it has to clear it itself.
         */
        var answerModify = false
    }

    class ChoicesModel {
        @SerializedName("sort")
        var sort: String = ""

        @SerializedName("list")
        var list: ArrayList<ChoicesItemModel>? = null
    }

    class ChoicesItemModel {
        @SerializedName("code")
        var code = ""

        @SerializedName("choice")
        var choice = ""
    }
}
