package com.ixdalio.questionbank.exercise

import android.graphics.Color

/**
 * One cell of the answer card; bgDrawableId 0 means no background resource.
 */
internal data class AnswerCardGroupShowInfo(
    val content: String,
    val contentColor: Int = Color.BLACK,
    val bgDrawableId: Int = 0
)
