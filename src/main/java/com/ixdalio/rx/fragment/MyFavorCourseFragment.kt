/*
 * Shows the logged-in user's favourite courses as a paged list with pull-to-refresh and
 * scroll-to-load-more. On first visibility, loadData hands the list view, swipe container, backing
 * list and adapter to the base class's initListWrapper, with the "list" key and the CourseEntity
 * element type, and then requests a page from ApiUser.myFavorCourses. Later pages and refreshes go
 * through LvOnScrollListener, which shares pageOffset with the fragment, and onLoadMoreFailed
 * rolls that offset back.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.adapter.CourseListAdapter
import com.ixdalio.rx.base.BaseFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.favor_news_fragment_layout.*

class MyFavorCourseFragment : BaseFragment() {

    private var courseList: List<CourseEntity> = ArrayList()
    val adapter = CourseListAdapter(courseList, R.layout.course_item)

    // 1-based page number sent with every request; only refresh resets it to 1.
    private var pageOffset = 1

    companion object {
        fun newInstance(context: Context): MyFavorCourseFragment {
            val fragment = MyFavorCourseFragment()
            fragment.context = context
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.favor_news_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh and scrolling each get their own LvOnScrollListener instance, but both are inner
        // and change the fragment's one pageOffset.
        course_lv.adapter = adapter
        swipe_container.setOnRefreshListener(LvOnScrollListener())
        course_lv.setOnScrollListener(LvOnScrollListener())

        // The clicked row is cast to CourseEntity, so the adapter must hold only CourseEntity
        // items; its id and name reach TaoCourseInfoActivity as "course_id" and "title".
        course_lv.setOnItemClickListener { parent, _, position, _ ->
            val courseId = (parent.getItemAtPosition(position) as CourseEntity).id
            val name = (parent.getItemAtPosition(position) as CourseEntity).name
            val intent = Intent(activity, TaoCourseInfoActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("title", name)
            startActivity(intent)
        }
    }

    fun loadData() {
        // Registers the views, list and adapter with the base class first, then requests the
        // current pageOffset, which is 1 on the first call; context!! throws if the fragment has
        // no context.
        initListWrapper(swipe_container, course_lv, courseList, adapter, "list", object : TypeToken<List<CourseEntity>>() {}.type)
        ApiUser.myFavorCourses(UserManager.getLoginName(context!!), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // The same page label goes to onPageStart here and to onPageEnd in onPause, so the two
        // calls pair up.
        MobclickAgent.onPageStart("我收藏的课程")
        RXAnalyties.onResume(activity, "我收藏的课程")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我收藏的课程")
        RXAnalyties.onPuase(activity, "我收藏的课程")
    }

    override fun onLoadMoreFailed() {
        // Undoes the increment made in onLoadMore, so the failed page is asked for again: page 3
        // fails, the offset goes back to 2, and the next scroll retries 3.
        pageOffset--
    }

    inner class LvOnScrollListener : MoreRefreshListener() {
        override fun onLoadMore() {
            super.onLoadMore()
            // Incremented before the request, so the first load-more asks for page 2 after the
            // initial page 1; a failed one steps it back.
            pageOffset++
            ApiUser.myFavorCourses(UserManager.getLoginName(context!!), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }

        override fun onRefresh() {
            super.onRefresh()
            pageOffset = 1
            ApiUser.myFavorCourses(UserManager.getLoginName(context!!), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }
    }
}
