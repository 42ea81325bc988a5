/*
 * Shows a two-level course category browser: a vertical list of main categories, a two-column grid
 * of the selected main category's sub-categories, and an ad image chosen by the selected main
 * category's position. getCourseCategory runs on every resume and fills the two backing lists that
 * the adapters share. It then selects the first main category. Taps on either list either refresh
 * the grid or open a course list, the training plan screen or an ad. When nothing has loaded, both
 * lists are hidden behind a tap-to-retry message.
 */
package com.ixdalio.rx.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.activity.PlanListActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.CourseListActivity
import com.ixdalio.rx.activity.CourseSearchActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.adapter.CourseCategoryAdapter
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseCategoryModel.ListModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.google.android.material.snackbar.Snackbar
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

class CourseCategoryFragment : Fragment() {

    private var mainListAdapter: CourseCategoryAdapter? = null
    private var subListAdapter: CourseCategoryAdapter? = null

    /**
     * These backing lists are handed to the adapters by reference. They are cleared and refilled
     * in place, then followed by notifyDataSetChanged, and never replaced.
     */
    private val mainCategories: ArrayList<ListModel> = ArrayList()
    private val subCategories: ArrayList<ListModel> = ArrayList()

    /**
     * Holds the ad for the current main category. showAd sets it, and the ad image's click handler
     * reads it.
     */
    private var currentAd: AdModel? = null

    /**
     * Holds the last main category tapped, or the first one after a successful load.
     */
    private var selectedMainCategory: ListModel? = null

    /**
     * Set once in onViewCreated from a dimension resource. The grid decoration applies it on all
     * four sides, so neighbouring cells end up twice this far apart.
     */
    private var subListItemMargin: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.toolbar_action_search).setOnClickListener {
            startActivity(Intent(context, CourseSearchActivity::class.java))
        }


        subListItemMargin = resources.getDimensionPixelSize(R.dimen.course_list_category_item_margin)

        val mainListLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_list).layoutManager = mainListLayoutManager
        val divider = androidx.recyclerview.widget.DividerItemDecoration(context, mainListLayoutManager.orientation)
        // The divider drawable is set only when a context is attached; otherwise the decoration
        // keeps its default drawable.
        context?.let { ContextCompat.getDrawable(it, R.drawable.base_standard_shape_item_divider) }?.let { divider.setDrawable(it) }
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_list).addItemDecoration(divider)
        mainListAdapter = CourseCategoryAdapter(1,
                mainCategories) { position ->
            val category = mainCategories[position]
            selectedMainCategory = category
            // A main category with children swaps them into the grid. One without children opens
            // its course list directly and hides the grid.
            if (category.list.isNullOrEmpty().not()) {
                subCategories.clear()
                subCategories.addAll(category.list)
                subListAdapter?.notifyDataSetChanged()
                requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_sub_list).visibility = View.VISIBLE
            } else {
                val intent = Intent(context, CourseListActivity::class.java)
                intent.putExtra("CategoryId", category.id)
                intent.putExtra("CategoryName", category.name)
                startActivity(intent)

                requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_sub_list).visibility = View.GONE
            }
            // The ad follows the tapped row's index. For example, the third row shows the third ad
            // when at least three ads exist.
            showAd(position)
        }.apply {
            setCheckable(true)
        }
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_list).adapter = mainListAdapter

        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_sub_list).layoutManager =
                androidx.recyclerview.widget.GridLayoutManager(context, 2)
        subListAdapter = CourseCategoryAdapter(2,
                subCategories) { position ->
            val category = subCategories[position]
            if (category.id == "6131") { //培训中心跳转到培训计划
                trainAction()
            } else {
                val intent = Intent(context, CourseListActivity::class.java)
                intent.putExtra("CategoryId", category.id)
                intent.putExtra("CategoryName", category.name)
                startActivity(intent)
            }
        }
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_sub_list).adapter = subListAdapter
        // Gives every grid cell subListItemMargin on its left, top, right and bottom.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_sub_list).addItemDecoration(object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
                outRect.set(subListItemMargin, subListItemMargin, subListItemMargin, subListItemMargin)
            }

        })

        // The no-data tip also acts as a retry button that refetches the categories.
        requireView().findViewById<TextView>(R.id.no_data_tips).setOnClickListener {
            getCourseCategory()
        }
        requireView().findViewById<ImageView>(R.id.course_category_ad).setOnClickListener {
            // Taps do nothing until showAd has picked an ad and while the fragment has no context.
            if (currentAd != null && context != null) {
                WelcomeActivity.adClick(currentAd!!, context!!)
            }
        }
    }

    /**
     * Returns null before the view is created or after it is destroyed.
     */
    fun getFragmentToolbar(): View? {
        return view?.findViewById(R.id.toolbar)
    }

    private fun trainAction() {
        activity?.let {
            // A user who is not logged in gets no feedback at all. A logged-in user outside the
            // internal group only sees a toast.
            if (UserManager.isLogin(it)) {
                if (UserManager.isInternal(it)) {
                    // The plan module's static listener is set before the plan list opens, so ad
                    // taps there go through WelcomeActivity.adClick with this activity.
                    PlanModuleKotlin.adClickListener = object : PlanModuleKotlin.PlanAdClickListener {
                        override fun adClick(adEntity: AdModel) {
                            WelcomeActivity.adClick(adEntity, it)
                        }
                    }
                    startActivity(Intent(it, PlanListActivity::class.java))
                } else {
                    ToastUtils.showToast(it, "您的账号为非培训账号.")
                }
            }
        }
    }

    /**
     * Switches between the two lists with their label and the no-data tip. The tip text always
     * gets a tap-to-retry line appended, so the default empty tips makes the text start with a
     * newline.
     */
    private fun showList(isShow: Boolean, tips: String = "") {
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_list).visibility = if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_sub_list).visibility = if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.course_category_list_label).visibility = if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.no_data_tips).visibility = if (isShow) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.no_data_tips).text = "$tips\n点击重试"
    }

    private fun showAd(position: Int) {
        // Indexes AdsUtil.courseCategoryAd by position. With two ads, positions 0 and 1 show an
        // image and position 2 hides it. The previous currentAd is left unchanged when the image
        // is hidden.
        if (position >= 0 && position < AdsUtil.courseCategoryAd.size) {
            currentAd = AdsUtil.courseCategoryAd[position]
            requireView().findViewById<ImageView>(R.id.course_category_ad).visibility = View.VISIBLE
            currentAd?.let {
                BaseImage.showRoundImage(it.imageUrl, requireView().findViewById(R.id.course_category_ad))
            }
        } else {
            requireView().findViewById<ImageView>(R.id.course_category_ad).visibility = View.GONE
        }
    }

    private fun getCourseCategory() {
        // Falls back to an empty login name when the fragment has no context.
        ApiCourse.category(context?.let { UserManager.getLoginName(it) } ?: "", object : Network.OnResponseListListener<ListModel> {
            override fun onSuccess(list: MutableList<out ListModel>?) {
                // The response may arrive after the view is destroyed. Each callback returns early
                // in that case, because requireView would throw.
                if (view == null) return
                if (list.isNullOrEmpty().not()) {
                    mainCategories.clear()
                    // a main category without sub-categories lists itself as its only sub-category
                    list?.filter {
                        it.list.isNullOrEmpty()
                    }?.forEach {
                        it.list = ArrayList()
                        it.list?.add(ListModel(it.id, it.name))
                    }
                    mainCategories.addAll(list!!)
                    // The first main category is selected and its children fill the grid. If its
                    // id is null or empty, the adapter's selection and the grid are left
                    // unchanged.
                    selectedMainCategory = mainCategories[0]
                    selectedMainCategory?.also { main ->
                        main.id?.takeIf { id ->
                            TextUtils.isEmpty(id).not()
                        }?.also { id ->
                            mainListAdapter?.setSelectedId(id)
                            subCategories.clear()
                            subCategories.addAll(main.list)
                            subListAdapter?.notifyDataSetChanged()
                            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.course_category_sub_list).visibility = View.VISIBLE
                        }
                    }
                    mainListAdapter?.notifyDataSetChanged()

                    showList(true)
                    showAd(0)
                } else {
                    // An empty response hides the lists even if earlier data is still in
                    // mainCategories.
                    showList(false, getString(R.string.no_data_tips))
                }
            }

            override fun onFailure(status: Int, message: String) {
                if (view == null) return
                // When nothing is loaded yet, the error replaces the lists. Otherwise the existing
                // lists stay and a snackbar shows the status and message.
                if (mainCategories.isEmpty()) {
                    showList(false, message)
                } else {
                    Snackbar.make(requireView().findViewById(R.id.course_category_list), "$status $message", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onError(message: String) {
                if (view == null) return
                // Follows the same rule as onFailure, but without a status code.
                if (mainCategories.isEmpty()) {
                    showList(false, message)
                } else {
                    Snackbar.make(requireView().findViewById(R.id.course_category_list), message, Snackbar.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Categories are refetched on every resume. Returning from another screen therefore
        // reloads the list and resets the selection to the first entry.
        getCourseCategory()

        MobclickAgent.onPageStart("淘课分类页")
        RXAnalyties.onResume(this, "淘课分类页")
    }

    override fun onPause() {
        super.onPause()
        // Ends the same page name that onResume started, so each page start is paired with an end.
        MobclickAgent.onPageEnd("淘课分类页")
        RXAnalyties.onPuase(this, "淘课分类页")
    }

    companion object {

        @JvmStatic
        fun newInstance() = CourseCategoryFragment()
    }
}
