package com.ixdalio.rx.network.questionbank

/**
 * 试卷应答状态
 */
enum class PaperStatus(val value: String, val description: String) {
    /**
     * 未考试
     */
    None("0", "未考试"),

    /**
     * 已考完
     */
    Answered("2", "已考完"),

    /**
     * 未考完
     */
    Unanswered("1", "考试中")
}
