/*
 * No-op with the (Int, String) failure shape, for callers ignoring errors.
 */
package com.ixdalio.rx.network.questionbank

val ChapterAnswerQuestionEmptyFailure = fun(errorCode: Int, errorMessage: String) {}
