/*
 * Holds a file-level course callback that does nothing until reassigned.
 */
package com.ixdalio.rx.activity

import com.ixdalio.rx.network.course.CourseInfoModel

internal var chapterListener: (CourseInfoModel.CourseModel) -> Unit = {}
