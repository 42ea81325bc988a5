package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Moshi adapter converting QuestionSource to and from its wire string.
 */
class QuestionSourceAdapter {
    @FromJson
    fun fromJson(value: String): QuestionSource {
        // Any string that is not one of the listed values, including the WrongJudgement and
        // WrongWeekJudgement strings, decodes as None rather than throwing.
        return when(value) {
            QuestionSource.Collect.value -> QuestionSource.Collect
            QuestionSource.WrongSingle.value -> QuestionSource.WrongSingle
            QuestionSource.WrongMultiple.value -> QuestionSource.WrongMultiple
            QuestionSource.WrongWeekSingle.value -> QuestionSource.WrongWeekSingle
            QuestionSource.WrongWeekMultiple.value -> QuestionSource.WrongWeekMultiple
            else -> QuestionSource.None
        }
    }

    @ToJson
    fun toJson(value: QuestionSource): String {
        // WrongJudgement and WrongWeekJudgemnt fall into else and are written as the empty string,
        // so they do not survive a round trip.
        return when(value) {
            QuestionSource.Collect -> QuestionSource.Collect.value
            QuestionSource.WrongSingle -> QuestionSource.WrongSingle.value
            QuestionSource.WrongMultiple -> QuestionSource.WrongMultiple.value
            QuestionSource.WrongWeekSingle -> QuestionSource.WrongWeekSingle.value
            QuestionSource.WrongWeekMultiple -> QuestionSource.WrongWeekMultiple.value
            else -> QuestionSource.None.value
        }
    }
}
