package com.ixdalio.questionbank.exercise

/**
 * A page of questions to load: its first question index and how many questions it holds;
 * isValid tells whether there is such a page at all.
 */
abstract class PagingInfo {
    var startIndex = 0
    var itemSize = 0
    abstract val isValid: Boolean
}
