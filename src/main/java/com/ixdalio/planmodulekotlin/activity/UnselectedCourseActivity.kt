/*
 * Shows a paged list of the courses not yet selected in one plan, loaded through ApiPlan and drawn
 * by UnselectedCourseAdapter. The plan id, name and price flag come from the launching intent and
 * must be read before the list is built, because the adapter needs them. Every reload goes through
 * getDataByNet, which reads the shared filter and sort fields (required, feeSort, hourSort) and
 * the current page. Pull-to-refresh, the category filter fragment, the sort headers and a returned
 * result all reset to page 1, while scrolling to the bottom requests the next page.
 */
package com.ixdalio.planmodulekotlin.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.UnselectedCourseAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.ixdalio.planmodulekotlin.entities.PlanInfoEntity
import com.ixdalio.planmodulekotlin.fragment.CourseCategoryFilterFragment
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.planmodulekotlin.utils.ToastUtils
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_unselected_course.*

class UnselectedCourseActivity : BaseActivity(), CourseCategoryFilterFragment.OnFragmentInteractionListener {

    // Stays null when planId or planName is empty; in that case no adapter or scroll listener is
    // attached, so paging by scroll never fires.
    var adapter: UnselectedCourseAdapter? = null
    private var planId: String? = null
    private var planName: String? = null
    private var showPrice: Boolean = false
    // The adapter holds this same list, so it is changed in place and the adapter is then notified
    // rather than replaced.
    var unselectedCourse = ArrayList<CourseEntity>()

    private var hourSort: String? = null
    private var feeSort: String? = null
    // Null means no category filter; the filter fragment's choice sets it to true or false.
    var required: Boolean? = null
    // One-based page number; scrolling raises it and a failed request lowers it again.
    var pageOffset = 1
    var isSelected = false
    var categorySelected = CourseCategoryFilterFragment.allString
    // Cleared once a page comes back with fewer than 10 courses, which stops further scroll loads
    // until a reset to page 1.
    private var hasMoreData = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_unselected_course
    }

    override fun init() {
        planId = intent.getStringExtra("plan_id")
        showPrice = intent.getBooleanExtra("show_price", false)
        planName = intent!!.getStringExtra("plan_name")
        no_data_tv.text = "已无未选课程"
        initView()
        initData()
        setTopFilterView()
    }

    private fun initView() {
        unselected_course_refresh.isRefreshing = true
        unselected_course_refresh.setColorSchemeResources(R.color.colorPrimary)
        // A refresh restarts paging so the first page replaces the list instead of adding to it.
        unselected_course_refresh.setOnRefreshListener {
            pageOffset = 1
            hasMoreData = true
            getDataByNet(pageOffset)
        }
        //获取布局器
        val layoutManager = LinearLayoutManager(this)
        listView.layoutManager = layoutManager
        if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(planName)) {
            adapter = UnselectedCourseAdapter(planId!!, planName!!, showPrice, this, unselectedCourse)
            listView.adapter = adapter
            // 添加分割线
            listView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                var lastVisibleItemPosition: Int = 0
                var firstVisibleItemPosition: Int = -1
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Loads more only when scrolling stops with the last row visible and the list
                    // not showing its top row. For example, with 10 rows, a last visible index of
                    // 9 gives 9 + 1 == 10, which equals itemCount.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == adapter?.itemCount && firstVisibleItemPosition != 0 && hasMoreData) {
                        pageOffset++
                        getDataByNet(pageOffset)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    //获取最后一个可见view的位置
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                }
            })
        }
    }


    fun initData() {

        if (showPrice) {
            price_ll.visibility = View.VISIBLE
        } else {
            price_ll.visibility = View.GONE
        }

        getDataByNet(pageOffset)
    }

    fun getDataByNet(pageOffset: Int) {
        // The spinner is shown only for the first page; later pages load without it.
        if (pageOffset == 1) {
            unselected_course_refresh.isRefreshing = true
        }
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showToast(this, "用户信息为空.")
            return
        }
        if (TextUtils.isEmpty(planId)) {
            val toask = Toast.makeText(this, "计划Id为空", Toast.LENGTH_SHORT)
            toask.show()
            return
        }
        val apiPlan = ApiPlan()
        // All filter and sort fields are sent as they are, and null values stand for "not set".
        // The callbacks capture this call's pageOffset parameter, which hides the field of the
        // same name.
        apiPlan.unselectedCourses(loginName!!, planId!!, required, feeSort, hourSort, pageOffset, object : Network.OnResponseModelListener<PlanInfoEntity> {
            override fun onSuccess(model: PlanInfoEntity?) {
                if (unselected_course_refresh.isRefreshing) {
                    unselected_course_refresh.isRefreshing = false
                }
                if (model == null) return
                if (model.unselect_tips == null) {
                    unselected_tip.visibility = View.GONE
                } else {
                    unselected_tip.visibility = View.VISIBLE
                    unselected_tip.text = model.unselect_tips
                }
                // When the list field is null the current rows stay as they are and hasMoreData is
                // not changed.
                if (model.unselected_course != null) {
                    no_data_layout.visibility = View.GONE
                    // Page 1 replaces the current rows, and any later page is added after them.
                    if (pageOffset == 1) {
                        unselectedCourse.clear()
                    }
                    unselectedCourse.addAll(model.unselected_course!!)
                    adapter?.notifyDataSetChanged()
                    // A short page marks the end: 7 courses sets this to false, and 10 leaves it
                    // true.
                    hasMoreData = model.unselected_course!!.size >= 10
                }

                // An empty result on page 1 shows the empty-state layout, while on a later page it
                // only stops paging.
                if (unselectedCourse.size == 0) {
                    if (pageOffset == 1) {
                        no_data_layout.visibility = View.VISIBLE
                    } else {
                        hasMoreData = false
                    }
                }
            }

            override fun onFailure(status: Int, message: String) {
                // The page is rolled back only if no newer request has changed the field. For
                // example, if the field is 3 and the request for page 3 fails, the field goes back
                // to 2, so the next scroll asks for page 3 again.
                if (pageOffset > 1 && this@UnselectedCourseActivity.pageOffset == pageOffset) {
                    this@UnselectedCourseActivity.pageOffset--
                }
                if (unselected_course_refresh.isRefreshing) {
                    unselected_course_refresh.isRefreshing = false
                }
                ToastUtils.showToast(this@UnselectedCourseActivity, message)
            }

            override fun onError(message: String) {
                if (pageOffset > 1 && this@UnselectedCourseActivity.pageOffset == pageOffset) {
                    this@UnselectedCourseActivity.pageOffset--
                }
                if (unselected_course_refresh.isRefreshing) {
                    unselected_course_refresh.isRefreshing = false
                }
                ToastUtils.showToast(this@UnselectedCourseActivity, message)
            }
        })
    }

    // An empty string means the panel closed without a choice, so only the previous label is shown
    // again. Either way the panel is hidden and the pointer is reset.
    override fun onFragmentInteraction(category_selected: String) {
        if (category_selected == "") {
            category.text = categorySelected
        } else {
            if (category_selected == CourseCategoryFilterFragment.allString) {
                required = null
            } else if (category_selected == CourseCategoryFilterFragment.requiredString) {
                required = true
            } else if (category_selected == CourseCategoryFilterFragment.notRequiredString) {
                required = false
            }
            // A new category restarts at page 1, while the current sort fields stay as they are.
            pageOffset = 1
            getDataByNet(1)
            categorySelected = category_selected
            category.text = categorySelected
        }
        isSelected = false
        setCategoryPointer(category, this.isSelected)
        filter_frame.visibility = View.GONE
    }

    private fun setTopFilterView() {
        category_ll.setOnClickListener {
            // Each click puts a new filter fragment into the frame, even when the click closes the
            // panel.
            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).replace(R.id.filter_frame, CourseCategoryFilterFragment.newInstance()).commit()
            isSelected = !isSelected
            if (isSelected) {
                filter_frame.visibility = View.VISIBLE
            } else {
                filter_frame.visibility = View.GONE
            }
            setCategoryPointer(category, this.isSelected)
        }

        class_hours_ll.setOnClickListener {
            isSelected = false
            setCategoryPointer(category, this.isSelected)
            filter_frame.visibility = View.GONE

            // Clicks cycle the order from null to ascend, then descend, then ascend again. It
            // returns to null only when the price sort is chosen.
            if (hourSort == null) {
                hourSort = "ascend"
            } else if (hourSort == "ascend") {
                hourSort = "descend"
            } else if (hourSort == "descend") {
                hourSort = "ascend"
            }


            // Only one sort can be active: choosing the hour sort clears the fee sort and its
            // arrow.
            feeSort = null
            setFilterPointer(price, false, feeSort)
            setFilterPointer(class_hours, true, hourSort)
            pageOffset = 1
            getDataByNet(pageOffset)
        }

        price_ll.setOnClickListener {
            isSelected = false
            setCategoryPointer(category, this.isSelected)
            filter_frame.visibility = View.GONE

            // Uses the same cycle as the hour sort, and choosing it clears hourSort.
            if (feeSort == null) {
                feeSort = "ascend"
            } else if (feeSort == "ascend") {
                feeSort = "descend"
            } else if (feeSort == "descend") {
                feeSort = "ascend"
            }


            hourSort = null
            setFilterPointer(class_hours, false, hourSort)
            setFilterPointer(price, true, feeSort)
            pageOffset = 1
            getDataByNet(pageOffset)
        }
    }

    private fun setCategoryPointer(view: TextView, selected: Boolean) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (selected) R.drawable.category_select else R.drawable.category_normal, 0)
        view.setTextColor(ContextCompat.getColor(this, if (selected) R.color.colorPrimary else R.color.text_color))
    }

    // The third argument holds whichever sort value belongs to the view: "ascend" shows the up
    // arrow and any other value shows the down arrow.
    private fun setFilterPointer(view: TextView, selected: Boolean, hour_sort: String?) {
        if (selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, if ((hour_sort == "ascend")) R.drawable.ic_up else R.drawable.ic_down, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_normal, 0)
        }
        view.setTextColor(ContextCompat.getColor(this, if (selected) R.color.colorPrimary else R.color.text_color))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from page 1 when request code 10000 returns with result code 176 or 177; any
        // other result leaves the list as it is.
        if (10000 == requestCode && (176 == resultCode || 177 == resultCode)) {
            pageOffset = 1
            getDataByNet(1)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("未选课程列表")
        RXAnalyties.onResume(this, "未选课程列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("未选课程列表")
        RXAnalyties.onResume(this, "未选课程列表")
    }


}
