/*
 * Holds one question-bank question as decoded by Moshi from its JSON keys, with defaults for each
 * missing field. The nullable constructor fields hold the raw values, and the inner UserAnswer and
 * QuestionScore wrappers read and write them so callers get non-null values. Answer text, answer
 * status and user score all live in the outer fields, so changes made through either wrapper show
 * in the model itself.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestionModel(
        @Json(name = "id")
        val questionId: String = "",
        @Json(name = "chapterId")
        val sectionId: String? = "",
        @Json(name = "htmlContent")
        val htmlContent: String = "",
        @Json(name = "content")
        val content: String = "",
        @Json(name = "images")
        val imageList: List<String>?
        = ArrayList(),

        @Json(name = "type")
        val type: QuestionType = QuestionType.All,

        @Json(name = "userAnswer")
        var _userAnswerOld: String?
        = "",
        @Json(name = "isFavor")
        var isFavor: Boolean = false,

        @Json(name = "score")
        val _score: Double? = 0.toDouble(),

        @Json(name = "userScore") //用户答题得分
        var _userScore: Double? = 0.toDouble(),

        @Json(name = "choices")
        val choices: List<ChoiceModel> = ArrayList(),

        @Json(name = "answer")
        val answer: String = "",

        @Json(name = "status")
        var _status: AnswerStatue? = AnswerStatue.None,

        @Json(name = "analyze")
        val analyze: AnalyzeModel = AnalyzeModel(),

        @Json(name = "statistic")
        val statistic: StatisticModel = StatisticModel()
) {
        /**
         * Inner class, so every read and write goes straight to the enclosing question's fields.
         */
        inner class UserAnswer {

                // Multiple-choice answers without separators are shown comma-separated
                var showAnswer: String
                        get() {
                                // Multiple-choice answers are formatted on each read; the stored
                                // value is never rewritten here.
                                if (type == QuestionType.Multiple) {
                                        val value: String = _userAnswerOld ?: return ""
                                        if (value.indexOf(',') >= 0) {
                                                return value
                                        }
                                        // Without commas, separators go between characters, e.g.
                                        // stored "ABD" reads as "A,B,D".
                                        val sb = StringBuilder()
                                        for (i in value.indices) {
                                                val char = value.get(i)
                                                if (!char.isWhitespace())
                                                        sb.append(char)
                                                if (i != value.length - 1)
                                                        sb.append(',')
                                        }
                                        return sb.toString()
                                } else {
                                        return _userAnswerOld ?: ""
                                }
                        }
                        /**
                         * Stores the text exactly as given, so the getter reformats it again on
                         * the next read.
                         */
                        private set(value) {
                                _userAnswerOld = value
                        }

                /**
                 * With the setter private, this is the only way to change the answer; it also
                 * marks the question modified and answered.
                 */
                fun modifyUserAnswer(answer: String) {
                        this.showAnswer = answer
                        this.isAnswerModify = true
                        _status = AnswerStatue.Answered
                }

                var isAnswerModify = false
                        private set

                var isViewed = false

                /**
                 * A null status reads as None; writes go to the same field modifyUserAnswer sets.
                 */
                var answerStatus: AnswerStatue
                        get() = _status ?: AnswerStatue.None
                        set(value) {
                                _status = value
                        }

                /**
                 * Compares the formatted text, so a multiple-choice answer matches only if the key
                 * is stored comma-separated, e.g. "A,B,D".
                 */
                val isAnswerRight: Boolean get() {
                        return showAnswer == answer
                }
        }

        /**
         * Built once per instance, so copy() makes a new wrapper with isAnswerModify and isViewed
         * reset to false.
         */
        val userAnswerWrapper = UserAnswer()

        inner class QuestionScore {

                val score: Double
                        get() = _score ?: 0.0

                var userScore: Double
                        get() = _userScore ?: 0.0
                        set(value) {
                                _userScore = value
                        }

                var isUserScoreSaved = false

                // Bounds are inclusive; with score 5.0, a userScore of 5.0 passes but 5.5 or -1.0
                // fails, and two nulls read as 0.0 and pass.
                fun isUserScoreValid() = 0 <= userScore && userScore <= score
        }

        val questionScore = QuestionScore()

        /**
         * Body properties take no part in the data class's equals, hashCode, toString or copy.
         */
        var isReadAnalyze = false
        var questionNumber: Int = -1
}
