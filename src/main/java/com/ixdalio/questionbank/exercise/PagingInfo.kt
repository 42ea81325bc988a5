/*
 * Subclasses decide validity from their own state, while startIndex and itemSize are mutable
 * fields that callers set directly.
 */
package com.ixdalio.questionbank.exercise

/**
 * A page of questions to load: its first question index and how many questions it holds;
 * isValid tells whether there is such a page at all. Until a paper is parsed there is none: the
 * start is -1 and the size 0.
 */
abstract class PagingInfo {
    var startIndex = -1
    var itemSize = 0
    abstract val isValid: Boolean
}
