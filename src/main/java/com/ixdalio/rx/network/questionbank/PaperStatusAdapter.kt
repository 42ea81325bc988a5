/*
 * Moshi converter between PaperStatus and its string code: "2" and "1" map to Answered and
 * Unanswered, and any other string falls back to None; writing returns the entry's value.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class PaperStatusAdapter {
    @FromJson
    fun fromJson(value: String) = when (value) {
        PaperStatus.Answered.value -> PaperStatus.Answered
        PaperStatus.Unanswered.value -> PaperStatus.Unanswered
        else -> PaperStatus.None
    }

    @ToJson
    fun toJson(value: PaperStatus) = when (value) {
        PaperStatus.Answered -> PaperStatus.Answered.value
        PaperStatus.Unanswered -> PaperStatus.Unanswered.value
        else -> PaperStatus.None.value
    }
}
