/*
 * Shows one course's description followed by its comments in a list, and loads comment pages as
 * the user scrolls down. onCreate reads the course from the arguments, makes it the first list
 * item and asks for page 1 of comments. onViewCreated wires the list to the adapter and a scroll
 * listener. The scroll listener, refreshComments and the error callbacks share pageOffset, which
 * holds the page number to load next.
 */
package com.ixdalio.rx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.adapter.TaoCourseDescFragmentAdapter
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.comment.CourseComment
import com.ixdalio.rx.network.course.CourseInfoModel

/**
 * A simple [Fragment] subclass.
 * Use the [TaoCourseDescFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class TaoCourseDescFragment : KBaseFragment() {

    /**
     * Comes from the PARAM_COURSE argument; its id is the key for every comment request.
     */
    private lateinit var course: CourseInfoModel.CourseModel
    private lateinit var adapter: TaoCourseDescFragmentAdapter
    /**
     * Starts with the course as its only item and is handed to the adapter.
     */
    private lateinit var datas: MutableList<Any>
    /**
     * One-based comment page number; 1 means the first page, which also sends the course to the
     * adapter.
     */
    private var pageOffset = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // datas is only assigned in this block but read just after it, so the fragment must be
        // created through newInstance with arguments set.
        arguments?.let {
            course = it.getParcelable(PARAM_COURSE)!!
            datas = mutableListOf<Any>(course)

            loadComments(course.id)
        }

        adapter = TaoCourseDescFragmentAdapter(datas)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tao_course_desc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same LinearLayoutManager goes to the scroll listener, which asks it for the last
        // visible position.
        val layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(RecyclerScrollInterface(layoutManager))
    }

    /**
     * Asks for the next page when a downward scroll comes to rest near the end of the list.
     */
    inner class RecyclerScrollInterface(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        private var isLoad = false
        private var lastVisibleItemPosition = 0
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager

            val visibleItemCount = layoutManager?.childCount ?: 0
            val totalItemCount = layoutManager?.itemCount ?: 0

            // isLoad is true only if the last onScrolled moved down (dy > 0), so scrolling up to
            // the end never loads.
            if (isLoad && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Loads when at most one item is past the last visible one: with 20 items and
                // position 18 visible, 20 <= 20 triggers a request.
                if (totalItemCount <= lastVisibleItemPosition + 2) {
                    pageOffset++;
                    loadComments(course.id);
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            isLoad = dy > 0;
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        }
    }

    /**
     * Restarts at page 1, so the adapter receives the course along with the first page.
     */
    fun refreshComments() {
        pageOffset = 1;
        loadComments(course.id);
    }

    private fun loadComments(course_id: String) {
        // Keeps the page number this request was made for, because pageOffset may change before
        // the callback runs.
        val requestedPage = pageOffset
        ApiComment.list(
            course_id,
            "course",
            pageOffset,
            object : Network.OnResponseModelListener<CourseComment> {
                override fun onSuccess(model: CourseComment?) {
                    if (model != null && model.count > 0) {
                        // The context is cast to TaoCourseInfoActivity to update its badge, and is
                        // skipped once the fragment is detached.
                        if (context != null) {
                            (context as TaoCourseInfoActivity).badgeView.setBadgeNumber(model.count)
                        }
                    }
                    // Reads pageOffset when the reply arrives, not requestedPage, and passes the
                    // course only when it is 1.
                    adapter.setComment(if (pageOffset == 1) course else null, model);
                }

                // Errors and failures step pageOffset back, so the failed page is requested again.
                override fun onError(message: String) {
                    // Steps back only if no later call has changed pageOffset: a failed page 3
                    // with pageOffset still 3 drops it to 2; after a refresh reset it to 1,
                    // nothing changes. Page 1 is never stepped back.
                    if (requestedPage > 1 && pageOffset == requestedPage) pageOffset--

                }

                override fun onFailure(status: Int, message: String) {
                    if (requestedPage > 1 && pageOffset == requestedPage) pageOffset--

                }
            })
    }

    companion object {
        private const val PARAM_COURSE = "course"

        @JvmStatic
        fun newInstance(course: CourseInfoModel.CourseModel) =
            TaoCourseDescFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM_COURSE, course)
                }
            }
    }
}
