/*
 * No-op success handler that takes a message string and discards it.
 */
package com.ixdalio.rx.network.questionbank

val DeleteExamHistoryEmptyHandler = fun(message: String) {}
