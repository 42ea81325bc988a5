/*
 * Defines the string values for question types and exam-status actions, and the int values for
 * per-question mark states; ExamQuestionType, ExamStatusAction and ExamQuestionMark limit
 * annotated fields and parameters to these sets.
 */
package com.ixdalio.examkit.net

const val EXAM_QUESTION_TYPE_SINGLE = "single"
const val EXAM_QUESTION_TYPE_MULTI = "multi"
const val EXAM_QUESTION_TYPE_JUDGE = "judge"
const val EXAM_QUESTION_TYPE_FILL = "fill"
const val EXAM_QUESTION_TYPE_QA = "qa"
const val EXAM_QUESTION_TYPE_LINE = "line"
const val EXAM_QUESTION_TYPE_NAN = "NaN"

const val EXAM_QUESTION_MARK_UNANSWERED = 0
const val EXAM_QUESTION_MARK_ANSWERED = 1
const val EXAM_QUESTION_MARK_MARK = 2

const val EXAM_STATUS_ACTION_CONTINUE = "continue"
const val EXAM_STATUS_ACTION_YES = "yes"
const val EXAM_STATUS_ACTION_NO = "no"
const val EXAM_STATUS_ACTION_EXPIRED = "expired"
