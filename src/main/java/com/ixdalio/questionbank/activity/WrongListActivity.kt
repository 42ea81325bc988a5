/*
 * Shows a subject's wrong-question counts under two tabs, recent and all, and opens the matching
 * practice or explanation screen for each question kind. onResume fetches the list through
 * ApiQuestionBank into wrongListModel. The wrongType setter then redraws from that cached model,
 * or fetches again if the last fetch failed. showView is the one place that toggles the per-kind
 * sections and the empty or network placeholder. A banner ad is requested in init into the ads
 * list, which the image click handler later reads.
 */
package com.ixdalio.questionbank.activity

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.WrongExerciseActivity
import com.ixdalio.questionbank.adClick
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionSource
import com.ixdalio.rx.network.questionbank.WrongListModel
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_wrong_list.*

class WrongListActivity : BaseActivity() {

    // Set true by a failed fetch and false by a successful one; while true, switching tabs
    // re-requests the list instead of showing the empty cached model.
    private var networkError = false

    // Read from preferences in init and reused for every fetch and every exercise launch.
    private var subjectId = ""

    // Replaced with an empty model at the start of each fetch, so until the response arrives every
    // cached count is zero.
    private var wrongListModel = WrongListModel()

    // Filled in place by getAdData; the image click handler reads element 0.
    private var ads = arrayListOf<AdModel>()

    // The initializer does not run this setter, so the first display comes from the onResume
    // fetch. Each assignment, even to the tab already selected, updates both toggle buttons and
    // redraws.
    private var wrongType = WrongType.New
        set(value) {
            field = value
            when (value) {
                WrongType.New -> {
                    new_btn.isChecked = true
                    total_btn.isChecked = false
                    // Example: the fetch failed and the user taps a tab; networkError is true, so
                    // the list is requested again and drawn from the reply for that tab.
                    if (networkError) {
                        getWrongListData(subjectId, field)
                    } else {
                        // The recent tab uses the week-scoped counts; the All branch below uses
                        // the totals.
                        showView(
                            wrongListModel.weekSingle,
                            wrongListModel.weekMultiple,
                            wrongListModel.judgeNewWrongNumber
                        )
                    }
                }
                WrongType.All -> {
                    new_btn.isChecked = false
                    total_btn.isChecked = true
                    if (networkError) {
                        getWrongListData(subjectId, value)
                    } else {
                        showView(
                            wrongListModel.single,
                            wrongListModel.multiple,
                            wrongListModel.judgeWrongNumber
                        )
                    }
                }
            }
        }

    override fun getLayoutResId() = R.layout.activity_wrong_list

    override fun init() {
        subjectId = PreferenceUtil(this).getSubjectId()
        new_btn.setOnClickListener {
            wrongType = WrongType.New
        }
        total_btn.setOnClickListener {
            wrongType = WrongType.All
        }
        to_question_single.setOnClickListener {
            // The current tab picks the question source; the last argument is false for the
            // question buttons and true for the explain buttons.
            WrongExerciseActivity.startWrongExercise(
                this,
                subjectId,
                if (wrongType == WrongType.All) QuestionSource.WrongSingle else QuestionSource.WrongWeekSingle,
                false
            )
        }
        to_explain_single.setOnClickListener {
            WrongExerciseActivity.startWrongExercise(
                this,
                subjectId,
                if (wrongType == WrongType.All) QuestionSource.WrongSingle else QuestionSource.WrongWeekSingle,
                true
            )
        }
        to_question_multiply.setOnClickListener {
            WrongExerciseActivity.startWrongExercise(
                this,
                subjectId,
                if (wrongType == WrongType.All) QuestionSource.WrongMultiple else QuestionSource.WrongWeekMultiple,
                false
            )
        }
        to_explain_multiply.setOnClickListener {
            WrongExerciseActivity.startWrongExercise(
                this,
                subjectId,
                if (wrongType == WrongType.All) QuestionSource.WrongMultiple else QuestionSource.WrongWeekMultiple,
                true
            )
        }
        // This switches by tab, like the explain button below.
        to_question_judge.setOnClickListener {
            WrongExerciseActivity.startWrongExercise(
                this,
                subjectId,
                if (wrongType == WrongType.All) QuestionSource.WrongJudgement else QuestionSource.WrongWeekJudgemnt,
                false
            )
        }
        to_explain_judge.setOnClickListener {
            WrongExerciseActivity.startWrongExercise(
                this,
                subjectId,
                if (wrongType == WrongType.All) QuestionSource.WrongJudgement else QuestionSource.WrongWeekJudgemnt,
                true
            )
        }
        /**
         * 网络请求获取广告数据
         */
        getAdData(BannerUtils.AdLocation.QbWrong, PreferenceUtil(this).getCategoryId(), subjectId, ads)
        // Uses the first entry of the shared list, which getAdData replaces when the ad request
        // returns a non-empty list.
        ad_image_view.setOnClickListener { adClick.invoke(ads[0], this) }
    }

    // Zeroes the model and the header counts before the request, so stale numbers from an earlier
    // load do not stay on screen while waiting. The wrongType parameter, not the field, decides
    // which counts the success callback draws.
    private fun getWrongListData(subjectId: String, wrongType: WrongType) {
        wrongListModel = WrongListModel()
        count.text = "0"
        new_wrong_count.text = getString(R.string.new_and_all_tip, 0)
        all_wrong_count.text = getString(R.string.new_and_all_tip, 0)
        ApiQuestionBank.getWrongList(subjectId, {
            // Turns scrolling back on, since showView turns it off whenever all three counts are
            // zero.
            nested_scroll_view.isNestedScrollingEnabled = true
            networkError = false
            wrongListModel = it
            count.text = it.count.toString()
            new_wrong_count.text = getString(R.string.new_and_all_tip, it.newWrongNumber)
            all_wrong_count.text = getString(R.string.new_and_all_tip, it.historyNumber)
            if (wrongType == WrongType.All) {
                showView(it.single, it.multiple, it.judgeWrongNumber)
            } else {
                showView(it.weekSingle, it.weekMultiple, it.judgeNewWrongNumber)
            }
        }, { _, _ ->
            networkError = true
            // All zeros with the network flag show the network message and icon instead of the
            // no-data ones.
            showView(0, 0, 0, true)
        })
    }

    // Hides each section whose count is zero and writes every count label. Only when all three are
    // zero does it show the placeholder, with text and top icon chosen by netWorkWrong. Example:
    // (3, 0, 0) shows only the single-choice section labelled with 3 and hides the placeholder.
    private fun showView(single: Int, multiple: Int, judgeWrongNumber: Int, netWorkWrong: Boolean = false) {
        if (single == 0 && multiple == 0 && judgeWrongNumber == 0) {
            nested_scroll_view.isNestedScrollingEnabled = false
            no_data_tips.visibility = View.VISIBLE
            no_data_tips.text = getString(if (netWorkWrong) R.string.network_tip else R.string.no_data_tips)
            no_data_tips.setCompoundDrawablesWithIntrinsicBounds(
                0,
                if (netWorkWrong) R.drawable.ic_network_wrong else R.drawable.ic_no_data,
                0, 0
            )
        } else {
            no_data_tips.visibility = View.GONE
        }
        single_layout.visibility = if (single == 0) View.GONE else View.VISIBLE
        multiply_layout.visibility = if (multiple == 0) View.GONE else View.VISIBLE
        judgement_layout.visibility = if (judgeWrongNumber == 0) View.GONE else View.VISIBLE
        single_count.text =
            if (single == 0) getString(R.string.history_total, 0) else getString(R.string.history_total, single)
        multiply_count.text =
            if (multiple == 0) getString(R.string.history_total, 0) else getString(R.string.history_total, multiple)
        judge_count.text =
            if (judgeWrongNumber == 0) getString(R.string.history_total, 0) else getString(
                R.string.history_total,
                judgeWrongNumber
            )
    }

    /**
     * 请求广告数据
     */
    private fun getAdData(
        location: BannerUtils.AdLocation,
        categoryId: String,
        subjectId: String,
        ads: ArrayList<AdModel>
    ) {
        // The ad key is location.value joined directly with the category id. An empty or failed
        // reply hides the image; otherwise the shared list is replaced and the first ad's image is
        // shown.
        ApiAd.getAds(location.value + categoryId, subjectId, {
            if (it.isNotEmpty()) {
                ads.clear()
                ads.addAll(it)
                BaseImage.showImage(ads[0].imageUrl, ad_image_view)
                ad_image_view.visibility = View.VISIBLE
            } else {
                ad_image_view.visibility = View.GONE
            }
        }, { _, _ ->
            ad_image_view.visibility = View.GONE
        })
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, including a return from an exercise screen, for the tab
        // currently selected.
        getWrongListData(subjectId, wrongType)
        MobclickAgent.onPageStart("题库错题集页")
    }

    override fun onPause() {
        super.onPause()
        // Ends the analytics page span opened in onResume, using the same page name.
        MobclickAgent.onPageEnd("题库错题集页")
    }
}
