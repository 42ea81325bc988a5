/*
 * Shows the logged-in user's courses in a paged list with a pinned header, swipe-to-refresh and
 * load-more. Every request goes through ApiUser.myCourse with the login name, the current
 * pageOffset and refreshAndLoadMoreListener. The first request is made only after initListWrapper
 * has been given the container, list view, item list and adapter. The refresh and load-more
 * handlers in LvOnScrollListener change pageOffset and request again, and onLoadMoreFailed undoes
 * a failed step. Tapping a course opens its detail screen.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.widget.AbsListView
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.MyCourseAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.PinnedHeaderListView
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_my_course.*

class MyCourseActivity : BaseActivity() {

    // The adapter and initListWrapper are both handed this same list object.
    private var itemEntities = ArrayList<CourseEntity>()
    private var myCourseAdapter = MyCourseAdapter(itemEntities)
    private var pageOffset = 1

    override fun initData() {
        commonTitleTv!!.text = "我的课程"
        // Two separate LvOnScrollListener instances serve refresh and scrolling. Being inner, both
        // read and write this activity's pageOffset.
        swipe_container.setOnRefreshListener(LvOnScrollListener())
        my_course_lv.setOnScrollListener(LvOnScrollListener())
        my_course_lv.adapter = this.myCourseAdapter
        val view = layoutInflater.inflate(R.layout.listview_item_header, my_course_lv, false)
        my_course_lv.setPinnedHeader(view)
        initListWrapper(swipe_container, my_course_lv, itemEntities, myCourseAdapter, "list", object : TypeToken<List<CourseEntity>>() {}.type)
        // Initial load, always page 1 because pageOffset has not changed yet.
        ApiUser.myCourse(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        my_course_lv.setOnItemClickListener { adapterView, _, position, _ ->
            val entity = adapterView.getItemAtPosition(position) as CourseEntity
            val intent = Intent(this@MyCourseActivity, TaoCourseInfoActivity::class.java)
            intent.putExtra("course_id", entity.id)
            intent.putExtra("title", entity.name)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("我的课程页")
        RXAnalyties.onResume(this, "我的课程页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我的课程页")
        RXAnalyties.onPuase(this, "我的课程页")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_course
    }

    override fun initTitleBar() {
    }

    override fun initSubView() {

    }

    // Steps back the increment made in onLoadMore. After pages 2 and 3 have been requested,
    // pageOffset is 3; if page 3 fails it returns to 2, so the next load-more asks for page 3
    // again.
    override fun onLoadMoreFailed() {
        pageOffset--
    }

    inner class LvOnScrollListener : MoreRefreshListener() {

        override fun onRefresh() {
            super.onRefresh()
            // Refresh restarts from page 1, whatever page had been reached.
            pageOffset = 1
            ApiUser.myCourse(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }

        override fun onLoadMore() {
            super.onLoadMore()
            // The offset goes up before the request; a failed load-more steps it back.
            pageOffset++
            ApiUser.myCourse(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }

        override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (absListView is PinnedHeaderListView) {
                // Only a PinnedHeaderListView gets the first visible position for its pinned
                // header; other lists are ignored.
                absListView.controlPinnedHeader(firstVisibleItem)
            }
        }
    }

}
