package com.ixdalio.rx.network.questionbank

/**
 * 试卷类型-枚举
 */
enum class PaperType(val value: String, val description: String, val tag: String) {
    /**
     * 全部
     */
    All("", "全部", ""),

    /**
     * 历年真题
     */
    Past("009001", "历年真题", "真题"),

    /**
     * 模拟考试
     */
    Mock("009004", "模拟考试", "模考")
}
