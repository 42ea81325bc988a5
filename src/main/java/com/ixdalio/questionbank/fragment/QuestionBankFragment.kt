package com.ixdalio.questionbank.fragment

/**
 * Request codes used to tell apart results coming back from the search, category and
 * chapter-exercise screens.
 */
private const val REQUEST_CODE_SEARCH = 1
private const val REQUEST_CODE_CATEGORY = 2
private const val REQUEST_CODE_CHAPTER_EXERCISE = 3
