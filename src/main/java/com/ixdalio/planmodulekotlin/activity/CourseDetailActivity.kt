package com.ixdalio.planmodulekotlin.activity

import com.ixdalio.planmodulekotlin.entities.Chapter

/**
 * Must be assigned before its first read, or reading it throws
 * UninitializedPropertyAccessException.
 */
private lateinit var chapterData: Chapter
