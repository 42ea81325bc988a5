/*
 * Shows the exams of the plan held by the host PlanDetailActivity as a vertical list with
 * dividers. onViewCreated copies planInfo.exams into examlist and hands that list to an
 * ExamAdapter. The host is cast without a check, so this fragment works only inside a
 * PlanDetailActivity. onResume and onPause report the page start and end to two analytics
 * services.
 */
package com.ixdalio.planmodulekotlin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.PlanDetailActivity
import com.ixdalio.planmodulekotlin.adapter.ExamAdapter
import com.ixdalio.planmodulekotlin.entities.ExamEntity
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_exam.*

/**
 * 考试列表Fragment
 */
class ExamFragment : Fragment() {

    companion object {
        fun newInstance(): ExamFragment {
            return ExamFragment()
        }
    }

    // This list is cleared before each fill, so a recreated view does not duplicate exams. It
    // stays empty when planInfo or its exams are null.
    private var examlist = arrayListOf<ExamEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exam, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listView.layoutManager = LinearLayoutManager(context)
        listView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        val planInfo = (activity as PlanDetailActivity).planInfo

        examlist.clear()
        if (planInfo != null) {
            val exams = planInfo.exams
            if (exams != null) {
                examlist.addAll(exams)
            }
        }

        val adapter = ExamAdapter(examlist)
        listView.adapter = adapter
    }

    /** 友盟统计页面跳转*/
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("考试列表")
        RXAnalyties.onResume(activity, "考试列表")
    }

    override fun onPause() {
        super.onPause()
        // The page name matches the one passed in onResume, so the start and end events pair up.
        MobclickAgent.onPageEnd("考试列表")
        RXAnalyties.onPuase(activity, "考试列表")
    }
}
