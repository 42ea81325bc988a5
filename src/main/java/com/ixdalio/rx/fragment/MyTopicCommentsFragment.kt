/*
 * Shows the logged-in user's comments on topics as a paged list with pull-to-refresh and
 * scroll-to-load-more, built on the base class's list wrapper. loadData registers the list view,
 * swipe container, backing list and adapter under the "list" key with the Comment element type,
 * then fetches the current page from ApiUser.myTopicComments. LvOnScrollListener fetches further
 * pages and refreshes through the shared pageOffset, and onLoadMoreFailed takes back a failed
 * step.
 */
package com.ixdalio.rx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.MyCommentAdapter
import com.ixdalio.rx.base.BaseFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.common.Comment
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_course_comment.*

class MyTopicCommentsFragment : BaseFragment() {

    private val commentList: List<Comment> = ArrayList()
    val adapter = MyCommentAdapter(commentList, R.layout.comment_item)

    // 1-based page index shared by loadData, load-more and refresh.
    private var pageOffset = 1

    companion object {

        fun newInstance(): MyTopicCommentsFragment {
            return MyTopicCommentsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        course_comment_lv.adapter = adapter
        // Refresh and scrolling use separate listener instances, but both are inner and change the
        // same pageOffset.
        swipe_container.setOnRefreshListener(LvOnScrollListener())
        course_comment_lv.setOnScrollListener(LvOnScrollListener())
    }

    fun loadData() {
        initListWrapper(swipe_container, course_comment_lv, commentList, adapter, "list", object : TypeToken<List<Comment>>() {}.type)
        // The cast assumes the base listener accepts Comment lists, which matches the TypeToken
        // passed just above.
        ApiUser.myTopicComments(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<Comment>)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("我的帖子评论")
        RXAnalyties.onResume(activity, "我的帖子评论")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我的帖子评论")
        RXAnalyties.onPuase(activity, "我的帖子评论")
    }

    override fun onLoadMoreFailed() {
        // Reverts the increment from onLoadMore so the next scroll asks for the failed page again:
        // if page 4 fails, the offset drops to 3 and the next load-more requests 4.
        pageOffset--
    }

    inner class LvOnScrollListener : MoreRefreshListener() {
        override fun onLoadMore() {
            super.onLoadMore()
            // Advanced before the request, so the first load-more fetches page 2; a failed one
            // steps it back.
            pageOffset++
            ApiUser.myTopicComments(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<Comment>)
        }

        override fun onRefresh() {
            super.onRefresh()
            pageOffset = 1
            ApiUser.myTopicComments(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<Comment>)
        }
    }


}
