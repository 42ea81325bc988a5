/*
 * Expands a course screen's app bar when the second tab is selected and the course has neither
 * sub-courses nor chapters; unselect and reselect do nothing.
 */
package com.ixdalio.rx.activity

import com.ixdalio.qx.R
import com.ixdalio.rx.network.course.CourseInfoModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

internal class CourseTabSelectedListener(private val course: CourseInfoModel.CourseModel, private val activity: TaoCourseInfoActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Position 1 is the second tab, and a null list counts the same as an empty one.
        if (tab?.position == 1 && (course.courses == null || course.courses.size == 0)
                && (course.chapters == null || course.chapters.size == 0)) {
            activity.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
