/*
 * No-op with the (Int, String) failure shape, for callers ignoring errors.
 */
package com.ixdalio.rx.network.questionbank

val CheckExaminationEmptyFailure = fun(errorCode: Int, errorMessage: String) {}
