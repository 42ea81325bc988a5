/*
 * Lists question kinds, each with a JSON code string and a Chinese display label.
 */
package com.ixdalio.rx.network.questionbank

enum class QuestionType(val value: String, val description: String) {
    None("", ""),
    All("", "全部"),
    Single("001001", "单选题"),
    Multiple("001002", "多选题"),
    Judgment("001003", "判断题"),
    Subjective("001006", "案例题")
}
