/*
 * Shows a paged list of exam papers of one type for the subject stored in preferences, fetched
 * page by page through ApiQuestionBank. init reads the type, sets the title, builds the adapter
 * over the shared paperList and installs the scroll and pull-to-refresh listeners. getPaperList
 * merges each fetched page into that list and notifies the adapter, and onResume reloads from page
 * 1. Item clicks go to the handler kept in the companion by startPaperListActivity, or else open
 * the report or description screen.
 */
package com.ixdalio.questionbank.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.PaperListModel
import com.ixdalio.rx.network.questionbank.PaperStatus
import com.ixdalio.rx.network.questionbank.PaperType
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_paper_list.*
import kotlinx.android.synthetic.main.item_paper_list.view.*

class PaperListActivity: BaseActivity() {
    private var adapter: PaperListAdapter? = null
    private var title = ""
    // Overwritten in init; a missing extra makes it "", which leaves the title empty and skips the
    // analytics calls.
    private var type = PaperType.Past.value
    private var subjectId = ""
    // The adapter holds this same list, so every change here must be followed by a notify call.
    private var paperList = ArrayList<PaperListModel>()
    // One-based page number of the most recently requested page.
    private var pageOffset = 1
    // Gates scroll loading; it is cleared when a page returns fewer than 10 items or comes back
    // empty.
    private var hasMoreData = true

    override fun getLayoutResId() = R.layout.activity_paper_list

    override fun init() {
        type = intent.getStringExtra(KEY_TYPE) ?: ""
        subjectId = PreferenceUtil(this).getSubjectId()

        if (type == PaperType.Past.value) {
            title = PaperType.Past.description
        } else if (type == PaperType.Mock.value) {
            title = "我的考试"
        }

        setTitle(title)

        val layoutManager = LinearLayoutManager(this@PaperListActivity)
        paper_list_view.layoutManager = layoutManager
        // The callback receives the adapter position and the id of the clicked view, either the
        // whole row or its paper_button.
        adapter = PaperListAdapter(paperList) { position, clickedViewId ->
            val paperModel = paperList[position]
            if (clickedViewId == R.id.paper_button) {
                // A non-null handler returns Unit, which is not null, so the Elvis fallback to the
                // report screen runs only when no handler was registered; the button passes the
                // last exam record id, not the paper id.
                onExamItemClick?.invoke(paperModel.lastExamRecordId, clickedViewId)
                    ?: PaperReportActivity.startPaperReportActivity(this, paperModel.lastExamRecordId, subjectId)
            } else {
                // Row clicks are checked with the server first; success routes the paper id
                // onward, and failure shows the returned message in a dialog.
                ApiQuestionBank.checkExamination(paperModel.id, {
                    onExamItemClick?.invoke(paperModel.id, clickedViewId)
                        ?: startActivity(Intent(this, PaperDescriptionActivity::class.java)
                            .putExtra("subjectId", subjectId).putExtra("description", paperModel))
                }, { _, message ->
                    AlertDialog.Builder(this@PaperListActivity)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("关闭") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                })
            }
        }
        paper_list_view.adapter = adapter
        paper_list_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Updated on every scroll by onScrolled and read when the scroll settles.
            private var lastVisibleItemPosition = 0
            private var firstVisibleItemPosition = -1
            private var isLoad = false

            // Loads the next page once an upward scroll settles on the last item
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // firstVisibleItemPosition != 0 skips loading when the top item is still on
                // screen, e.g. 3 items with last visible 2 give 2 + 1 == 3 but first 0, so no
                // request.
                if (isLoad && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItemPosition + 1 == adapter?.itemCount
                    && firstVisibleItemPosition != 0 && hasMoreData
                ) {
                    // The page counter is advanced before the request, and a failed request does
                    // not roll it back.
                    pageOffset++
                    getPaperList(pageOffset)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // dy > 0 means the content moved toward later items.
                isLoad = dy > 0
            }
        })

        // Pull-to-refresh restarts paging from the first page.
        paper_list_refresh_layout.setOnRefreshListener {
            pageOffset = 1
            hasMoreData = true
            getPaperList(pageOffset)
        }

    }

    // The parameter shadows the field; callers pass the field's current value.
    private fun getPaperList(pageOffset: Int) {
        ApiQuestionBank.getPaperList(pageOffset, {
            // The spinner is stopped on both success and failure, since onResume and
            // pull-to-refresh turn it on.
            if (paper_list_refresh_layout.isRefreshing) {
                paper_list_refresh_layout.isRefreshing = false
            }

            if (it.isNotEmpty()) {
                showDataOrNot(paper_list_view, no_data_tips, true, "")

                // Page 1 replaces the list; later pages append to it.
                if (pageOffset == 1) {
                    paperList.clear()
                }
                paperList.addAll(it)
                adapter?.notifyDataSetChanged()

                // A page shorter than 10 items is the last one
                hasMoreData = it.size >= 10
            } else {
                // An empty first page shows the no-data tip, while an empty later page only stops
                // further paging.
                if (pageOffset == 1) {
                    showDataOrNot(paper_list_view, no_data_tips, false, getString(R.string.no_data_tips))
                } else {
                    hasMoreData = false
                }
            }
        }, { _, _ ->
            if (paper_list_refresh_layout.isRefreshing) {
                paper_list_refresh_layout.isRefreshing = false
            }
            // On failure the list is hidden behind the network tip, even if earlier pages were
            // already shown.
            showDataOrNot(paper_list_view, no_data_tips, false, getString(R.string.network_tip))
        })
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, including the first one after init.
        paper_list_refresh_layout.isRefreshing = true
        // Reloads from page 1 and re-enables paging, so returning after paging replaces the list
        // rather than appending to it.
        pageOffset = 1
        hasMoreData = true
        getPaperList(pageOffset)

        // Each page-start call here is matched by a page-end call in onPause for the same type.
        if (type == PaperType.Past.value) {
            MobclickAgent.onPageStart("题库历年真题列表页")
        } else if (type == PaperType.Mock.value) {
            MobclickAgent.onPageStart("题库模考列表页")
        }
    }

    override fun onPause() {
        super.onPause()
        if (type == PaperType.Past.value) {
            MobclickAgent.onPageEnd("题库历年真题列表页")
        } else if (type == PaperType.Mock.value) {
            MobclickAgent.onPageEnd("题库模考列表页")
        }
    }

    // Reads the list it is given directly, so it shows whatever the activity has put into it.
    class PaperListAdapter(private val list: List<PaperListModel>,
                           private val listener: (Int, Int) -> Unit) :
        RecyclerView.Adapter<PaperListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_paper_list, parent, false)

            return ViewHolder(view, listener)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val paperModel = list[position]
            // Holders are recycled, so the button is hidden first and shown only for answered
            // papers.
            holder.hideCheckButton()

            holder.itemView.apply {
                paper_name.text = paperModel.name
                total_and_duration.text = context.getString(R.string.paper_tip, paperModel.count, paperModel.duration)

                // The status label is hidden for None and shows the status description for the
                // other two states.
                when(paperModel.status) {
                    PaperStatus.None -> {
                        paper_status.visibility = View.GONE
                    }

                    PaperStatus.Answered -> {
                        paper_status.visibility = View.VISIBLE
                        paper_status.text = paperModel.status.description
                        holder.showCheckButton()
                    }

                    PaperStatus.Unanswered -> {
                        paper_status.visibility = View.VISIBLE
                        paper_status.text = paperModel.status.description
                    }
                }
            }
        }

        /**
         * Both the row and its button send clicks to this holder, which forwards the position and
         * the view id.
         */
        inner class ViewHolder(itemView: View, private val itemClickListener: (Int, Int) -> Unit) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {
            private val paperButton: AppCompatButton = itemView.findViewById(R.id.paper_button)

            init {
                itemView.setOnClickListener(this)
                paperButton.setOnClickListener(this)
            }

            fun hideCheckButton() {
                paperButton.visibility = View.GONE
            }

            fun showCheckButton() {
                paperButton.visibility = View.VISIBLE
            }

            override fun onClick(v: View?) {
                if (v != null) {
                    // layoutPosition is the row's position in the current layout, which
                    // paperList[position] in init reads.
                    itemClickListener.invoke(layoutPosition, v.id)
                }
            }
        }
    }

    companion object {
        private const val KEY_TYPE = "type"

        /**
         * Stored statically, so it stays in effect for later instances until the next start call
         * replaces it, even with null.
         */
        private var onExamItemClick: ((String, Int) -> Unit)? = null

        fun startPaperListActivity(activity: Activity,
                                   type: PaperType = PaperType.Past,
                                   onExamClick: ((String, Int) -> Unit)? = null) {
            // Must be set before the activity starts, because init reads it when the user clicks a
            // row.
            onExamItemClick = onExamClick
            val intent = Intent(activity, PaperListActivity::class.java)
            intent.putExtra(KEY_TYPE, type.value)
            activity.startActivity(intent)
        }
    }
}
