/*
 * Shows a subject's evaluation report and its leaderboard, using the subject id read from
 * preferences in init. init wires the views and starts the report request; each successful report
 * (including one from pull-to-refresh) then requests the leaderboard for the selected ranking
 * type. The All, Month and Week controls change type and request the leaderboard again. Each
 * leaderboard list ends with the current user's own entry: showOrHide picks which sections are
 * visible from the list size, and doListShow fills the podium, the user row and the adapter's
 * shared rankList.
 */
package com.ixdalio.questionbank.activity

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.questionbank.utils.ShareUtil
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.LeaderboardModel
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : BaseActivity() {

    // Binds rows from the list it was given; the activity passes rankList and mutates it in place,
    // so it must call notifyDataSetChanged after each change.
    class LeaderBoardAdapter(private val list: List<LeaderboardModel>) :
        RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderBoardAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard_list, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: LeaderBoardAdapter.ViewHolder, position: Int) {
            val model = list[position]
            val view = holder.itemView
            // The ranking is formatted through the num_tip string resource; a null user leaves the
            // nickname empty.
            view.findViewById<TextView>(R.id.ranking).text = view.context.getString(R.string.num_tip, model.ranking)
            view.findViewById<TextView>(R.id.nick_name).text = model.user?.nickName
            view.findViewById<TextView>(R.id.score).text = model.score
        }
    }

    private var subjectId = ""
    // Backing list shared with leadAdapter; doListShow replaces its contents.
    private val rankList = ArrayList<LeaderboardModel>()
    private var leadAdapter: LeaderBoardAdapter? = null
    private val ads = ArrayList<AdModel>()
    // The setter keeps exactly one of the all, month and week views checked. The initializer does
    // not run the setter, so their state at first display comes from the layout.
    private var type = Ranking.All
        set(value) {
            field = value
            when (value) {
                Ranking.All -> {
                    all.isChecked = true
                    month.isChecked = false
                    week.isChecked = false
                }
                Ranking.Month -> {
                    all.isChecked = false
                    month.isChecked = true
                    week.isChecked = false
                }
                Ranking.Week -> {
                    all.isChecked = false
                    month.isChecked = false
                    week.isChecked = true
                }
            }
        }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The subject id is passed on for sharing; the event still goes to the superclass and its
        // result is returned.
        if (item.itemId == R.id.menu_share) ShareUtil.checkPermissionForShare(this, subjectId)
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutResId() = R.layout.activity_report


    override fun init() {
        subjectId = PreferenceUtil(this).getSubjectId()

        leadAdapter = LeaderBoardAdapter(rankList)

        leader_list_view.run {
            layoutManager = LinearLayoutManager(context)
            adapter = leadAdapter
            // Scrolling is left to the enclosing nested_scroll_view, which holds this list.
            isNestedScrollingEnabled = false
        }

        report_refresh_layout.run {
            // Shows the spinner for the first load started just below.
            isRefreshing = true
            // A refresh reloads only the report; the leaderboard reloads after the report
            // succeeds.
            setOnRefreshListener { getEvaluationReport(subjectId) }
        }
        getEvaluationReport(subjectId)

        all.setOnClickListener {
            type = Ranking.All
            getLeaderBoard(subjectId, type)
        }

        month.setOnClickListener {
            type = Ranking.Month
            getLeaderBoard(subjectId, type)
        }

        week.setOnClickListener {
            type = Ranking.Week
            getLeaderBoard(subjectId, type)
        }

        // Fetches banner ads for this location, category and subject into ads, shown in report_ad.
        BannerUtils.getAdsData(BannerUtils.AdLocation.QbEvaluation
            , PreferenceUtil(this).getCategoryId(), subjectId, ads, report_ad)
    }

    // On success, fills the report fields and then loads the leaderboard for the current type; on
    // error, hides the content behind the network tip and leaves the leaderboard untouched.
    private fun getEvaluationReport(subjectId: String) {
        ApiQuestionBank.getReport(subjectId = subjectId,
            doOnNext = {model->
                if (report_refresh_layout.isRefreshing) {
                    report_refresh_layout.isRefreshing = false
                }

                showDataOrNot(nested_scroll_view, no_data_tips,true,"")
                score.text = model.score.toString()
                progress_score.progress = model.score.toFloat()
                beat_rate.text = getString(R.string.beat_rate_tip, model.beatRate)
                answer_count.text = model.answeredCount.toString()
                right_rate.text = model.rightRate
                time.text = model.time
                days.text = model.days.toString()
                suggest.text = model.suggest
                getLeaderBoard(subjectId, type)
            },
            doOnErrorBack = { _, _ ->
                if (report_refresh_layout.isRefreshing) {
                    report_refresh_layout.isRefreshing = false
                }
                showDataOrNot(nested_scroll_view, no_data_tips,false,getString(R.string.network_tip))

            })

    }

    // Counts include the user's trailing entry, so size 2 means one leader, size 4 means a full
    // top three, and only sizes above 4 have extra rows for the list view.
    private fun showOrHide(list: List<LeaderboardModel>) {
        // With fewer than two entries there is no leader to show, so only the empty-rank hint is
        // visible.
        rank_no_data.visibility = if (list.size < 2) View.VISIBLE else View.GONE
        lead_layout.visibility = if (list.size >= 2) View.VISIBLE else View.GONE
        ranking_list_layout.visibility = if (list.size >= 2) View.VISIBLE else View.GONE
        user_layout.visibility = if (list.size >= 2) View.VISIBLE else View.GONE

        lead1.visibility = if (list.size >= 2) View.VISIBLE else View.GONE
        lead2.visibility = if (list.size >= 3) View.VISIBLE else View.GONE
        lead3.visibility = if (list.size >= 4) View.VISIBLE else View.GONE
        leader_list_view.visibility = if (list.size > 4) View.VISIBLE else View.GONE
        tip.visibility = if (list.size > 4) View.VISIBLE else View.GONE
        line.visibility = if (list.size > 4) View.VISIBLE else View.GONE
    }

    // Expects a non-empty list; with size 1 the user row is still filled even though showOrHide
    // has hidden it.
    private fun doListShow(list: List<LeaderboardModel>) {
        // The last entry is the current user's own ranking
        val userModel = list[list.size - 1]

        user_score.text = userModel.score
        user_ranking.text = userModel.ranking
        user_nick_name.text = userModel.user?.nickName
        BaseImage.showImage(userModel.user?.avatarUrl, user_avatar)

        // The size checks match showOrHide, so the user's trailing entry is never shown as a
        // podium place; for size 3, first and second are set and third stays null.
        val first = if (list.size >= 2) list[0] else null
        val second = if (list.size >= 3) list[1] else null
        val third = if (list.size >= 4) list[2] else null

        if (first != null) {
            BaseImage.showImage(first.user?.avatarUrl, lead_avatar1)
            name1.text = first.user?.nickName
            user_score1.text = first.score
        }
        if (second != null) {
            BaseImage.showImage(second.user?.avatarUrl, lead_avatar2)
            name2.text = second.user?.nickName
            user_score2.text = second.score
        }
        if (third != null) {
            BaseImage.showImage(third.user?.avatarUrl, lead_avatar3)
            name3.text = third.user?.nickName
            user_score3.text = third.score
        }

        if (list.size > 4) {
            // Entries after the top three, excluding the user's own entry
            rankList.clear()
            // For size 7, subList(3, 6) gives indices 3, 4 and 5, and index 6 (the user) is left
            // out; for size 4 or less rankList is not touched.
            rankList.addAll(list.subList(3, list.size - 1))
            leadAdapter?.notifyDataSetChanged()
        }
    }

    // The type is sent as its value. A failure is handled like an empty list, which shows only the
    // empty-rank hint.
    private fun getLeaderBoard(subjectId: String, type: Ranking) {
        ApiQuestionBank.getLeaderboard(subjectId = subjectId, type = type.value,
            doOnNext = {list->
                showOrHide(list)
                if (list.isNotEmpty()) {
                    doListShow(list)
                }
            },
            doOnErrorBack = { _, _ ->
                showOrHide(ArrayList())
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so the ad view is released when the activity goes away.
        report_ad.destory()
    }

    override fun onResume() {
        super.onResume()
        // Analytics page timing; this page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("题库评估报告页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库评估报告页")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded so the share started from the menu can continue after
        // the user answers.
        ShareUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
