/*
 * Maps AnswerStatue to and from its JSON string through Moshi's @FromJson and @ToJson methods.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class AnswerStatusAdapter {
    @FromJson
    fun fromJson(value: String): AnswerStatue {
        // Matching is exact, so any other string maps to None; for example, "RIGHT" or "" becomes
        // None.
        return when (value) {
            AnswerStatue.Right.value -> AnswerStatue.Right
            AnswerStatue.Wrong.value -> AnswerStatue.Wrong
            AnswerStatue.Unanswered.value -> AnswerStatue.Unanswered
            AnswerStatue.Answered.value -> AnswerStatue.Answered
            else -> AnswerStatue.None
        }
    }

    @ToJson
    fun toJson(value: AnswerStatue): String {
        // None reaches the else branch and writes its empty string, which reads back as None.
        return when (value) {
            AnswerStatue.Right -> AnswerStatue.Right.value
            AnswerStatue.Wrong -> AnswerStatue.Wrong.value
            AnswerStatue.Unanswered -> AnswerStatue.Unanswered.value
            AnswerStatue.Answered -> AnswerStatue.Answered.value
            else -> AnswerStatue.None.value
        }
    }
}
