/*
 * Maps QuestionType to and from its code string, and folds None and All together.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class QuestionTypeAdapter {
    @FromJson
    fun fromJson(value: String): QuestionType {
        // Any unlisted code becomes All, never None. For example, "001009" and "" both decode as
        // All.
        return when(value) {
            QuestionType.Single.value -> QuestionType.Single
            QuestionType.Multiple.value -> QuestionType.Multiple
            QuestionType.Judgment.value -> QuestionType.Judgment
            QuestionType.Subjective.value -> QuestionType.Subjective
            else -> QuestionType.All
        }
    }

    @ToJson
    fun toJson(value: QuestionType): String {
        // None and All both fall into else and are written as "", so None reads back as All.
        return when(value) {
            QuestionType.Single -> QuestionType.Single.value
            QuestionType.Multiple -> QuestionType.Multiple.value
            QuestionType.Judgment -> QuestionType.Judgment.value
            QuestionType.Subjective -> QuestionType.Subjective.value
            else -> QuestionType.All.value
        }
    }
}
