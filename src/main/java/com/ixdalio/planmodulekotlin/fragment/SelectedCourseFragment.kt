/*
 * Lists the courses already selected for the plan held by the host PlanDetailActivity, or shows an
 * empty-state view when there are none. Tapping a course opens CourseDetailActivity with the plan
 * id, course id and plan name. Tapping the empty view opens UnselectedCourseActivity with the plan
 * id, plan name and show_price. onResume and onPause report the page start and end to two
 * analytics services.
 */
package com.ixdalio.planmodulekotlin.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.CourseDetailActivity
import com.ixdalio.planmodulekotlin.activity.PlanDetailActivity
import com.ixdalio.planmodulekotlin.activity.UnselectedCourseActivity
import com.ixdalio.planmodulekotlin.adapter.CourseSelectedAdapter
import com.ixdalio.planmodulekotlin.base.OnRecylerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragmen_selected_course.*

/**
 * 已选课程列表Fragment
 */
class SelectedCourseFragment : Fragment(){

    // This refers directly to planInfo.courses. It is null when planInfo or its courses are null.
    var courseList: ArrayList<CourseEntity>? = null
    var planListEntity: PlanListEntity? = null

    companion object {
        fun newInstance(): SelectedCourseFragment {
            return SelectedCourseFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragmen_selected_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listView.layoutManager = LinearLayoutManager(context)
        listView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        courseList = (activity as PlanDetailActivity).planInfo?.courses

        // A null list and an empty list are both treated as having no selected courses.
        if (courseList == null || courseList?.size == 0) {
            no_course.visibility = View.VISIBLE
            listView.visibility = View.GONE

        } else {
            no_course.visibility = View.GONE
            listView.visibility = View.VISIBLE

        }

        planListEntity = (activity as PlanDetailActivity).planListEntity

        // Holds planInfo.show_price, which is read once here and later forwarded as the show_price
        // extra.
        val bundle = (activity as PlanDetailActivity).planInfo?.show_price

        //课程项的点击事件
        val listener = object : OnRecylerViewItemClickLister {
            // position indexes courseList. The ids and plan name are read at click time, so they
            // reflect courseList and planListEntity as they are then.
            override fun onItemClick(position: Int) {

                val intent = Intent(context,CourseDetailActivity::class.java)
                intent.putExtra("plan_id", planListEntity?.id)
                intent.putExtra("course_id", courseList?.get(position)?.id)
                intent.putExtra("plan_name",planListEntity?.name)

                startActivity(intent)
            }
        }
        // courseList may still be null when it is passed to the adapter.
        val adapter = CourseSelectedAdapter(courseList,listener)


        // The no_course view is gone whenever courses exist, so this click is reachable only for a
        // plan with no selected courses.
        no_course.setOnClickListener {
            val intent = Intent(context,UnselectedCourseActivity::class.java)
            intent.putExtra("plan_id",planListEntity?.id)
            intent.putExtra("show_price",bundle)
            intent.putExtra("plan_name",planListEntity?.name)

            startActivity(intent)
        }

        listView.adapter = adapter
    }

    /** 友盟统计页面跳转*/
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("已选课程列表")
        RXAnalyties.onResume(activity, "已选课程列表")

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("已选课程列表")
        RXAnalyties.onPuase(activity, "已选课程列表")
    }
}
