/*
 * Moshi converter between PaperType and its code string: the Past and Mock codes map to those
 * entries, any other string becomes All, and writing returns the entry's value.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class PaperTypeAdapter {
    @FromJson
    fun fromJson(value: String) = when (value) {
        PaperType.Past.value -> PaperType.Past
        PaperType.Mock.value -> PaperType.Mock
        else -> PaperType.All
    }

    @ToJson
    fun toJson(value: PaperType) = when (value) {
        PaperType.Past -> PaperType.Past.value
        PaperType.Mock -> PaperType.Mock.value
        else -> PaperType.All.value
    }
}
