/*
 * Maps QuestionSource to and from its JSON string. Moshi uses the methods annotated @FromJson and
 * @ToJson when an instance of this class is added to its builder.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class QuestionSourceAdapter {
    @FromJson
    fun fromJson(value: String): QuestionSource {
        // Any string that is not one of the listed values decodes as None rather than throwing.
        return when(value) {
            // The comparison is exact and case-sensitive. For example, "favors" becomes Collect,
            // but "Favors" falls into else and becomes None.
            QuestionSource.Collect.value -> QuestionSource.Collect
            QuestionSource.WrongSingle.value -> QuestionSource.WrongSingle
            QuestionSource.WrongMultiple.value -> QuestionSource.WrongMultiple
            QuestionSource.WrongWeekSingle.value -> QuestionSource.WrongWeekSingle
            QuestionSource.WrongWeekMultiple.value -> QuestionSource.WrongWeekMultiple
            QuestionSource.WrongJudgement.value -> QuestionSource.WrongJudgement
            QuestionSource.WrongWeekJudgemnt.value -> QuestionSource.WrongWeekJudgemnt
            else -> QuestionSource.None
        }
    }

    @ToJson
    fun toJson(value: QuestionSource): String {
        // Any other source falls into else and is written as the empty string.
        return when(value) {
            // Every source other than None has its own branch here. So every named source survives
            // a round trip, while an unknown input string comes back out as None's value.
            QuestionSource.Collect -> QuestionSource.Collect.value
            QuestionSource.WrongSingle -> QuestionSource.WrongSingle.value
            QuestionSource.WrongMultiple -> QuestionSource.WrongMultiple.value
            QuestionSource.WrongWeekSingle -> QuestionSource.WrongWeekSingle.value
            QuestionSource.WrongWeekMultiple -> QuestionSource.WrongWeekMultiple.value
            QuestionSource.WrongJudgement -> QuestionSource.WrongJudgement.value
            QuestionSource.WrongWeekJudgemnt -> QuestionSource.WrongWeekJudgemnt.value
            else -> QuestionSource.None.value
        }
    }
}
