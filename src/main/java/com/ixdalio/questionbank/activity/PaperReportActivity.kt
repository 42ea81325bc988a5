/*
 * Shows the score report for one finished paper. It reads the record and subject ids from the
 * launching intent, requests the report, numbers every question across all groups, and hands the
 * groups to an AnswerCardGroupAdapter in a RecyclerView. Tapping a question, or either bottom
 * button, opens ExamAnalyzeExerciseActivity for the same paper, and pull-to-refresh repeats the
 * request. An empty list or a failed request hides the bottom bar and shows the no-data layout,
 * each with its own tip. The share menu item goes through ShareUtil, which also receives the
 * permission results.
 */
package com.ixdalio.questionbank.activity

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.AnswerCardGroupAdapter
import com.ixdalio.questionbank.exercise.ExamAnalyzeExerciseActivity
import com.ixdalio.questionbank.exercise.ExerciseSolution
import com.ixdalio.questionbank.exercise.ExerciseSolutionAddition
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.ShareUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.ExamAnalysisType
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType
import com.umeng.analytics.MobclickAgent

/**
 * 试卷成绩报告
 */
class PaperReportActivity: BaseActivity() {

    companion object {
        private const val KEY_RECORD_ID = "recordId"

        /**
         * The record id travels under KEY_RECORD_ID, while the subject id uses a literal key that
         * init reads back with the same string.
         */
        fun startPaperReportActivity(activity: Activity, recordId: String, subjectId: String) {
            val intent = Intent(activity, PaperReportActivity::class.java)
            intent.putExtra(KEY_RECORD_ID, recordId)
            intent.putExtra("subjectId", subjectId)
            activity.startActivity(intent)
        }
    }

    private var subjectId = ""
    private var paperId = ""
    /**
     * Maps each question type to that group's questions; each successful load overwrites entries
     * by type, so a type missing from a later response keeps its old list.
     */
    private val reportMap = mutableMapOf<QuestionType, List<QuestionModel>>()
    private var outSideAdapter: AnswerCardGroupAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_report
    }

    override fun init() {
        // Missing extras fall back to empty strings, and those are still passed to the report
        // request and the analysis screen.
        paperId = intent.getStringExtra(KEY_RECORD_ID) ?: ""
        subjectId = intent.getStringExtra("subjectId") ?: ""


        // The wrong-answer button passes ExamAnalysisType.Wrong, while the all-answers button
        // leaves the type argument to that method's default.
        findViewById<TextView>(R.id.wrong_explain).setOnClickListener {
            ExamAnalyzeExerciseActivity.startExamAnalyzeExerciseActivity(
                this,
                subjectId,
                paperId,
                ExamAnalysisType.Wrong
            )
        }
        findViewById<TextView>(R.id.all_explain).setOnClickListener {
            ExamAnalyzeExerciseActivity.startExamAnalyzeExerciseActivity(
                this,
                subjectId,
                paperId
            )
        }

        findViewById<RecyclerView>(R.id.paper_report_list_view).let {
            it.layoutManager = LinearLayoutManager(this)

            it.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                // If the transparent drawable cannot be loaded, the decoration keeps its default
                // divider.
                ContextCompat.getDrawable(this@PaperReportActivity, R.drawable.divider_transparent)?.let { drawable ->
                    setDrawable(drawable)
                }
            })

        }

        findViewById<SwipeRefreshLayout>(R.id.paper_report_refresh_layout).apply {
            // The spinner is turned on before the first request, so both callbacks' isRefreshing
            // checks are what turn it off.
            isRefreshing = true
            setOnRefreshListener {
                getPaperReport(subjectId, paperId)
            }
        }
        getPaperReport(subjectId, paperId)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The share check runs only for menu_share, and the superclass result is returned either
        // way.
        if (item.itemId == R.id.menu_share) ShareUtil.checkPermissionForShare(this, subjectId, paperId)
        return super.onOptionsItemSelected(item)
    }

    private fun getPaperReport(subjectId: String, paperId: String) {
        ApiQuestionBank.getPaperReport(subjectId, paperId, {
            if (findViewById<SwipeRefreshLayout>(R.id.paper_report_refresh_layout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.paper_report_refresh_layout).isRefreshing = false
            }
            // A non-empty list fills the answer card, and an empty but successful response falls
            // through to the no-data branch.
            if (it.list.isNotEmpty()) {

                showDataOrNot(findViewById(R.id.paper_report_refresh_layout),
                    findViewById(R.id.no_data_tips), true, "")
                findViewById<FrameLayout>(R.id.no_data_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE

                // Question numbers run on across all groups
                var startNumber = 0
                // The offset grows by each group's totalNumbers: groups with totalNumbers 3 and 2
                // number their questions 1–3 and then 4–5.
                it.list.forEachIndexed { gIndex, config ->
                    config.questions.forEachIndexed { index, questionModel ->
                        questionModel.questionNumber = startNumber + index + 1
                    }
                    startNumber += config.totalNumbers
                    this.reportMap[config.type] = config.questions
                }
                // A new adapter is built on every successful load; tapping a question opens the
                // analysis screen at that question's running number.
                outSideAdapter = AnswerCardGroupAdapter(ExerciseSolution.Analyze, reportMap, ExerciseSolutionAddition.Report, it) { questionModel ->
                    ExamAnalyzeExerciseActivity.startExamAnalyzeExerciseActivity(
                        this, subjectId, paperId, questionNumber = questionModel.questionNumber
                    )
                }
                findViewById<RecyclerView>(R.id.paper_report_list_view).apply {
                    adapter = outSideAdapter
                }
                outSideAdapter?.notifyDataSetChanged()
            } else {
                findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.no_data_layout).visibility = View.VISIBLE
                showDataOrNot(findViewById(R.id.paper_report_refresh_layout),
                    findViewById(R.id.no_data_tips), false, getString(R.string.no_data_tips))
            }

        }) { i: Int, _: String? ->
            if (findViewById<SwipeRefreshLayout>(R.id.paper_report_refresh_layout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.paper_report_refresh_layout).isRefreshing = false
            }
            // The error code and message are ignored, and the network tip is shown instead of the
            // no-data tip.
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.no_data_layout).visibility = View.VISIBLE
            showDataOrNot(findViewById(R.id.paper_report_refresh_layout),
                findViewById(R.id.no_data_tips), false, getString(R.string.network_tip))
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the analytics page timer under the same page name that onPause uses to end it.
        MobclickAgent.onPageStart("题库成绩报告页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库成绩报告页")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so ShareUtil can act on the permission it requested from the share menu.
        ShareUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
