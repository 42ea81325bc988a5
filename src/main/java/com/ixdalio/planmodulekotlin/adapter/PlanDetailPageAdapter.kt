/*
 * Builds the pages of a plan-detail pager, with the selected-course fragment at position 0 and the
 * exam fragment at position 1. The number of pages and their tab labels both come from the titles
 * list.
 */
package com.ixdalio.planmodulekotlin.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ixdalio.planmodulekotlin.fragment.ExamFragment
import com.ixdalio.planmodulekotlin.fragment.SelectedCourseFragment

class PlanDetailPageAdapter(fm: FragmentManager, private var titles: ArrayList<String>) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        var fragment = Fragment()
        // Any position beyond 1 falls through to a plain, empty Fragment, so a titles list longer
        // than two entries produces blank pages.
        when (position) {
            0 -> fragment = SelectedCourseFragment.newInstance()
            1 -> fragment = ExamFragment.newInstance()
        }
        return fragment
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
