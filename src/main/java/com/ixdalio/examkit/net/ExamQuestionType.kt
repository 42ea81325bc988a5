/*
 * Lint-checked string type for question kinds, with "NaN" for the default. Source retention means
 * it is not kept in compiled classes.
 */
package com.ixdalio.examkit.net

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
@StringDef(EXAM_QUESTION_TYPE_SINGLE,
        EXAM_QUESTION_TYPE_MULTI,
        EXAM_QUESTION_TYPE_JUDGE,
        EXAM_QUESTION_TYPE_FILL,
        EXAM_QUESTION_TYPE_QA,
        EXAM_QUESTION_TYPE_LINE,
        EXAM_QUESTION_TYPE_NAN)
annotation class ExamQuestionType
