/*
 * Lists where a set of questions comes from, each with the string that stands for it in JSON.
 */
package com.ixdalio.rx.network.questionbank

enum class QuestionSource(val value: String) {
    None(""),
    Collect("favors"),
    WrongSingle("wrongSingle"),
    WrongMultiple("wrongMultiple"),
    WrongWeekSingle("wrongWeekSingle"),
    WrongWeekMultiple("wrongWeekMultiple"),
    WrongJudgement("wrongJudgement"),
    WrongWeekJudgemnt("wrongWeekJudgement")
}
