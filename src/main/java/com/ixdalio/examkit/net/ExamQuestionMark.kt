/*
 * Lint-checked int type for mark state: unanswered 0, answered 1, marked 2.
 */
package com.ixdalio.examkit.net

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
@IntDef(EXAM_QUESTION_MARK_UNANSWERED,
        EXAM_QUESTION_MARK_ANSWERED,
        EXAM_QUESTION_MARK_MARK)
annotation class ExamQuestionMark
