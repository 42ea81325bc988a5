package com.ixdalio.rx.network.questionbank

/**
 * Answer states keyed by their JSON strings; None carries the empty string.
 */
enum class AnswerStatue(val value:String) {
    None(""),
    Right("right"),
    Wrong("wrong"),
    Unanswered("unanswered"),
    Answered("answered");
}
