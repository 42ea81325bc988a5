package com.ixdalio.questionbank.exercise

import android.graphics.Color

/**
 * One cell of the answer card; bgRes 0 means no background resource.
 */
internal data class AnswerCardGroupShowInfo(
    val content: String,
    val contentColor: Int = Color.BLACK,
    val bgRes: Int = 0
)
