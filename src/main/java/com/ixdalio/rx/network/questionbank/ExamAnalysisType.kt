/*
 * Exam analysis filters; value is the JSON string and description a display label.
 */
package com.ixdalio.rx.network.questionbank

enum class ExamAnalysisType(val value: String, val description: String) {
	All("all", "全部"),
	Wrong("wrong", "错题解析")
}
