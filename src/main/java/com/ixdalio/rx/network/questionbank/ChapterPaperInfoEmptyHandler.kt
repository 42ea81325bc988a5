/*
 * No-op success handler that takes a PaperInfoModel and discards it.
 */
package com.ixdalio.rx.network.questionbank

val ChapterPaperInfoEmptyHandler = fun(item: PaperInfoModel) {}
