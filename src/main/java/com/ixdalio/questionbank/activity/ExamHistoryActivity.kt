/*
 * Shows a paged list of exam history records for the subject stored in preferences, filtered by
 * paper type. Filter buttons, pull-to-refresh, onResume and scrolling to the end all call
 * getHistoryData with pageOffset. Page 1 replaces the contents of the shared histories list, while
 * later pages append to it, and hasMoreData stops further paging. The adapter holds that same list
 * object, so the view updates when the list is changed in place and notifyDataSetChanged is
 * called. The menu deletes the subject's history after confirmation, and each row's button opens
 * either a report or the exercise screen, depending on status.
 */
package com.ixdalio.questionbank.activity

import android.animation.AnimatorInflater
import android.os.Build
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.exercise.ExamExerciseActivity
import com.ixdalio.questionbank.exercise.QuestionDialog
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.HistoryModel
import com.ixdalio.rx.network.questionbank.PaperStatus
import com.ixdalio.rx.network.questionbank.PaperType
import com.google.android.material.snackbar.Snackbar
import com.umeng.analytics.MobclickAgent
import org.json.JSONArray
import kotlinx.android.synthetic.main.activity_exam_history.*
import kotlinx.android.synthetic.main.item_history_list.view.*

class ExamHistoryActivity : BaseActivity() {

    private var adapter: HistoryAdapter? = null
    private var subjectId = ""
    private var pageOffset = 1
    // The adapter keeps a reference to this exact list, so updates must use clear and addAll on
    // it; assigning a new list here would leave the adapter showing the old one.
    private var histories = arrayListOf<HistoryModel>()
    // Recomputed from the size of each non-empty page and set false by an empty later page; only
    // pull-to-refresh sets it back to true before loading.
    private var hasMoreData = true

    private var type = PaperType.All

    // Keeps the three filter toggles mutually exclusive and records the type whose value is sent
    // to the API.
    private fun setType(value: PaperType) {
        type = value

        when (type) {
            PaperType.All -> {
                all.isChecked = true
                mock.isChecked = false
                past.isChecked = false
            }
            PaperType.Past -> {
                all.isChecked = false
                mock.isChecked = false
                past.isChecked = true
            }
            PaperType.Mock -> {
                all.isChecked = false
                mock.isChecked = true
                past.isChecked = false
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_exam_history

    override fun init() {

        subjectId = PreferenceUtil(this).getSubjectId()
        adapter = HistoryAdapter(histories)

        val layoutManager = LinearLayoutManager(this)
        history_list_view.layoutManager = layoutManager
        history_list_view.adapter = adapter

        // Each filter resets to page 1 and scrolls to the top, so the load replaces the list
        // instead of appending to it.
        all.setOnClickListener {
            setType(PaperType.All)
            pageOffset = 1
            history_list_view.scrollToPosition(0)
            getHistoryData(subjectId, type.value, pageOffset)
        }

        past.setOnClickListener {
            setType(PaperType.Past)
            pageOffset = 1
            history_list_view.scrollToPosition(0)
            getHistoryData(subjectId, type.value, pageOffset)
        }

        mock.setOnClickListener {
            setType(PaperType.Mock)
            pageOffset = 1
            history_list_view.scrollToPosition(0)
            getHistoryData(subjectId, type.value, pageOffset)
        }

        // onScrolled records the visible range and the scroll direction, and onScrollStateChanged
        // uses them once scrolling stops.
        history_list_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var isLoad = false
            var lastVisibleItemPosition: Int = 0
            var firstVisibleItemPosition = -1

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // For example, with 10 items and item 9 last visible after a downward scroll, 9 +
                // 1 equals itemCount 10, so page pageOffset + 1 is requested if hasMoreData is
                // still true.
                if (isLoad && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val nextVisibleItemPosition = lastVisibleItemPosition + 1
                    if (adapter != null && nextVisibleItemPosition.equals(adapter!!.itemCount)) {
                        // A first visible position of 0 means the top row is still on screen, so a
                        // list short enough to fit without scrolling never triggers paging.
                        if (firstVisibleItemPosition != 0) {
                            if (hasMoreData) {
                                pageOffset += 1
                                getHistoryData(subjectId, type.value, pageOffset)
                            }
                        }
                    }
                }

                // While the list can still scroll up, the app bar gets its elevation animator; at
                // the very top its elevation is set to 0 so it sits flat.
                if (Build.VERSION.SDK_INT > 21 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollVertically(-1)) {
                        appbar_layout.stateListAnimator =
                            AnimatorInflater.loadStateListAnimator(this@ExamHistoryActivity, R.animator.appbar_elevtion)
                    } else {
                        appbar_layout.elevation = 0f
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // Only a downward movement in the last scroll event allows the idle check to load
                // more.
                isLoad = dy > 0
            }
        })

        // Pull-to-refresh is the one path that also resets hasMoreData, so paging can resume after
        // it had stopped.
        history_refresh_layout.setOnRefreshListener {
            pageOffset = 1
            hasMoreData = true
            getHistoryData(subjectId, type.value, pageOffset)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.delete_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.delete_bar -> {
                // With an empty list the item is consumed without opening the dialog; otherwise
                // only the dialog's confirm callback deletes, and cancel does nothing.
                if (histories.size > 0) {
                    QuestionDialog.deleteExamHistory(this, {
                        deleteHistory(subjectId)
                    }, {  })
                } else {
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Only page 1 shows the refresh spinner, and both callbacks hide it if it is showing.
    private fun getHistoryData(subjectId: String, type: String, pageOffset: Int) {
        if (pageOffset == 1) {
            history_refresh_layout.isRefreshing = true
        }

        ApiQuestionBank.getExamHistory(subjectId, type, pageOffset, {
            if (history_refresh_layout.isRefreshing) {
                history_refresh_layout.isRefreshing = false
            }
            // A non-empty page shows the list; page 1 clears earlier rows first, so switching
            // filters or refreshing never mixes results.
            if (it.isNotEmpty()) {
                showDataOrNot(history_list_view, no_data_tips, true, "")
                if (pageOffset == 1) {
                    histories.clear()
                }
                histories.addAll(it)
                adapter?.notifyDataSetChanged()
                // A short page ends paging; for example, a page returning 7 rows sets hasMoreData
                // false, while a page of 10 lets the next scroll ask for another.
                hasMoreData = it.size >= 10
            } else {
                // An empty first page shows the no-data tip, while an empty later page keeps the
                // loaded rows and only stops paging.
                if (pageOffset == 1) {
                    showDataOrNot(history_list_view, no_data_tips, false, getString(R.string.no_data_tips))
                } else {
                    hasMoreData = false
                }
            }
        }, { _: Int, _: String? ->
            if (history_refresh_layout.isRefreshing) {
                history_refresh_layout.isRefreshing = false
            }
            // A failure on any page, including a later one, calls showDataOrNot with false and the
            // network tip, just as the empty page-1 case does.
            showDataOrNot(history_list_view, no_data_tips, false, getString(R.string.network_tip))
        })
    }

    private fun deleteHistory(subjectId: String) {
        // On success the server message is shown and the local list is cleared without fetching
        // again.
        ApiQuestionBank.deleteExamHistory(subjectId, JSONArray(), {
            Snackbar.make(history_list_view, "$it ", Snackbar.LENGTH_SHORT).show()

            histories.clear()
            adapter?.notifyDataSetChanged()
        }, { code: Int, msg: String? ->
            Snackbar.make(history_list_view, "$code $msg", Snackbar.LENGTH_SHORT).show()
        })
    }

    // An inner class, so rows can reach subjectId and start screens from the activity.
    inner class HistoryAdapter(private val list: List<HistoryModel>) :
        RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_history_list, parent, false)
            return ViewHolder(inflater)
        }

        override fun getItemCount()= list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.itemView.apply {

                // Mock and Past papers get a colored tag badge; any other type hides the badge.
                when (model.type) {
                    PaperType.Mock -> {
                        type_drawable.visibility = View.VISIBLE
                        type_drawable.setBackgroundResource(R.drawable.blue_rectangle)
                        type_drawable.text = PaperType.Mock.tag
                    }
                    PaperType.Past -> {
                        type_drawable.visibility = View.VISIBLE
                        type_drawable.setBackgroundResource(R.drawable.emphasis_bg)
                        type_drawable.text = PaperType.Past.tag
                    }
                    else -> {
                        type_drawable.visibility = View.GONE
                    }
                }

                paper_name.text = model.name
                time.text = model.time
                count.text = context.getString(R.string.history_total, model.count)

                // Answered and Unanswered papers show a status label and btn1; any other status
                // hides both.
                when (model.status) {
                    PaperStatus.Answered -> {
                        paper_status.visibility = View.VISIBLE
                        paper_status.text = "已完成"
                        paper_status.setBackgroundResource(R.drawable.rectangle_green)
                        btn1.visibility = View.VISIBLE
                        btn1.text = "查看成绩"
                    }
                    PaperStatus.Unanswered -> {
                        paper_status.visibility = View.VISIBLE
                        paper_status.text = "未完成"
                        paper_status.setBackgroundResource(R.drawable.rectangle_gray)
                        btn1.visibility = View.VISIBLE
                        btn1.text = PaperStatus.Unanswered.description
                    }
                    else -> {
                        btn1.visibility = View.GONE
                        paper_status.visibility = View.GONE
                    }
                }

                // Answered papers open the report by model.id; every other status opens the
                // exercise by examinationId and name, though btn1 is visible only for Unanswered
                // among those.
                btn1.setOnClickListener {
                    when (model.status) {
                        PaperStatus.Answered -> {
                            PaperReportActivity.startPaperReportActivity(
                                this@ExamHistoryActivity,
                                model.id,
                                subjectId
                            )
                        }
                        else -> {
                            ExamExerciseActivity.startExamExercise(this@ExamHistoryActivity,
                                subjectId,
                                model.examinationId,
                                model.name)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts at page 1 so returning to this screen reloads the list rather than appending
        // a later page again.
        pageOffset = 1
        getHistoryData(subjectId, type.value, pageOffset)
        // Starts analytics page timing; onPause ends it under the same page name, so the two
        // strings must stay identical.
        MobclickAgent.onPageStart("题库考试记录列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库考试记录列表")
    }
}
