/*
 * Shows the subcategories of one category in a two-column grid and returns the picked one to the
 * caller. The category id comes in through the launch intent. A pull-to-refresh reload and the
 * first load both call getSubjectCategory, which fills the shared subCategories list that the
 * adapter and the span lookup both read. Tapping an item puts its id under "subjectId" in the
 * result and finishes the activity. A banner shows the first loaded ad, and page start and end are
 * reported to analytics.
 */
package com.ixdalio.questionbank.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adClick
import com.ixdalio.questionbank.adapter.SubjectCategoryAdapter
import com.ixdalio.questionbank.dealSubjectData
import com.ixdalio.questionbank.utils.BannerUtils.AdLocation
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.CategoryListModel
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_subject_category.*

class SubjectCategoryActivity : BaseActivity() {

    companion object {
        private const val CATEGORY_ID = "categoryId"
        /**
         * Builds the launch intent. The caller has to start it for a result to receive the chosen
         * "subjectId".
         */
        fun forIntent(activity: Activity, categoryId: String): Intent {
            val intent = Intent(activity, SubjectCategoryActivity::class.java)
            intent.putExtra(CATEGORY_ID, categoryId)
            return intent
        }
    }

    private var subCategoryAdapter: SubjectCategoryAdapter? = null
    private val ads = ArrayList<AdModel>()
    private val subCategories = ArrayList<CategoryListModel>()
    private var categoryId: String = ""

    override fun getLayoutResId() = R.layout.activity_subject_category

    override fun init() {
        initView()
        category_refresh_layout.isRefreshing = true
        getSubjectCategory()
        category_refresh_layout.setOnRefreshListener { getSubjectCategory() }
    }

    private fun initView() {
        // Falls back to an empty id when the extra is missing.
        categoryId = intent.getStringExtra(CATEGORY_ID) ?: ""

        val gridLayoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)

        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                // Items flagged isMiddleSub span both columns, as a full-width row; every other
                // item takes one of the 2 columns. The position indexes subCategories, the same
                // list the adapter holds, so both stay in step.
                return if (subCategories[position].isMiddleSub) gridLayoutManager.spanCount else 1
            }
        }

        subject_category_list.layoutManager = gridLayoutManager
        subCategoryAdapter = SubjectCategoryAdapter(subCategories, categoryId) {
            // The lambda's receiver is the clicked position. The id is added to the activity's own
            // launch intent, which is then sent back as the result.
            setResult(Activity.RESULT_OK, intent.putExtra("subjectId", subCategories[this].id))

            finish()
        }
        subject_category_list.adapter = subCategoryAdapter
        //广告位
        getAdData(AdLocation.Category, "", ads)
        // Uses the first ad, the same one whose image getAdData shows.
        subject_category_ad.setOnClickListener { adClick(ads[0], this@SubjectCategoryActivity) }

        subject_category_list.isNestedScrollingEnabled = false
    }

    // The tip text decides the icon: the no-data string gets ic_no_data, and any other non-empty
    // text gets ic_network_wrong. An empty tip leaves the current icon as it is.
    private fun showList(isShow: Boolean, tips: String = "") {
        subject_category_list.visibility = if (isShow) View.VISIBLE else View.GONE
        view_line.visibility = if (isShow) View.VISIBLE else View.GONE
        text_view_label.visibility = if (isShow) View.VISIBLE else View.GONE

        no_data_tips.visibility = if (!isShow) View.VISIBLE else View.GONE
        no_data_tips.text = tips
        if (tips == getString(R.string.no_data_tips)) {
            no_data_tips.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_no_data,
                0,
                0
            )
        } else if (tips != "") {
            no_data_tips.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_network_wrong,
                0,
                0
            )
        }
    }

    private fun getSubjectCategory() {
        ApiQuestionBank.subjectCategories({
            if (category_refresh_layout.isRefreshing)
                category_refresh_layout.isRefreshing = false
            // An empty reply only shows the no-data tip. subCategories keeps its earlier items.
            if (it.isEmpty()) {
                showList(false, getString(R.string.no_data_tips))
                return@subjectCategories
            }
            showList(true)
            subCategories.clear()
            // Replaces the contents rather than the list object, because the adapter and the span
            // lookup hold this same instance.
            subCategories.addAll(dealSubjectData(it))
            subCategoryAdapter?.notifyDataSetChanged()
        }, { _, _ ->
            if (category_refresh_layout.isRefreshing)
                category_refresh_layout.isRefreshing = false
            showList(false, getString(R.string.network_tip))
        })
    }

    private fun getAdData(location: AdLocation, subjectId: String, ads: ArrayList<AdModel>) {
        ApiAd.getAds(location.value, subjectId, {
            // The stored ads are replaced only when the reply is non-empty. Otherwise the banner
            // is hidden, and a failed request hides it too.
            if (it.isNotEmpty()) {
                ads.clear()
                ads.addAll(it)
                BaseImage.showImage(ads[0].imageUrl, subject_category_ad)
                subject_category_ad.visibility = View.VISIBLE
            } else subject_category_ad.visibility = View.GONE
        }, { _, _ -> subject_category_ad.visibility = View.GONE })
    }

    override fun onResume() {
        super.onResume()
        // Must use the same page name as onPageEnd in onPause so the two calls pair up.
        MobclickAgent.onPageStart("题库分类页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库分类页")
    }


}
