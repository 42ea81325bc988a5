/*
 * No-op with the no-argument success shape, for callers ignoring completion.
 */
package com.ixdalio.rx.network.questionbank

val CollectQuestionAddEmptySuccess = fun() {}
