/*
 * No-op success handler that takes the message string and discards it.
 */
package com.ixdalio.rx.network.questionbank

val ClearSearchHistoryEmptyHandler = fun(message: String) {}
