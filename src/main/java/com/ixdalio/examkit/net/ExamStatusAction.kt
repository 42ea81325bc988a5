/*
 * Lint-checked string type for the action returned by the exam_status endpoint.
 */
package com.ixdalio.examkit.net

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
@StringDef(EXAM_STATUS_ACTION_CONTINUE,
        EXAM_STATUS_ACTION_YES,
        EXAM_STATUS_ACTION_NO,
        EXAM_STATUS_ACTION_EXPIRED)
annotation class ExamStatusAction
