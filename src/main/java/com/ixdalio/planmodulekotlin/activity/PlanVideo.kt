/*
 * Holds what openPlanPlayer needs to launch one video; every field has a default.
 */
package com.ixdalio.planmodulekotlin.activity

data class PlanVideo(
    val title: String = "",
    val planId: String = "",
    val courseId: String = "",
    val chapterId: String = "",
    val path: String = "",
    val keynoteJson: String = "",
    val progress: Int = 0,
    val isFirst: Boolean = false
)
