package com.ixdalio.questionbank.exercise

/**
 * Chooses whether questions are rendered as H5 pages rather than native views.
 */
private var useWeb = true // 是否使用H5渲染
