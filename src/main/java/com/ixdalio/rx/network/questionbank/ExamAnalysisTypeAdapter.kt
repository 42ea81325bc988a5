/*
 * Moshi @FromJson/@ToJson converter between ExamAnalysisType and its value string, so JSON carries
 * the lowercase strings rather than the enum names.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.questionbank.ExamAnalysisType.All
import com.ixdalio.rx.network.questionbank.ExamAnalysisType.Wrong
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ExamAnalysisTypeAdapter {
	@FromJson
	fun fromJson(value: String): ExamAnalysisType {
		// Any string other than "wrong", including unknown or mistyped values, reads as All
		// instead of failing.
		return if (value == Wrong.value) Wrong else All
	}

	@ToJson
	fun toJson(value: ExamAnalysisType): String {
		return when (value) {
			Wrong -> Wrong.value
			All -> All.value
		}
	}
}
