/*
 * Shows the course home screen as a Tangram-driven list in recycler_view. The layout text is read
 * from a private cache file and shown at once, then replaced by the server copy, which is saved
 * back to the same file. Item taps arrive as BusinessModel objects and are routed by their
 * lowercased action to web pages, course, topic, category or module screens, payment orders or the
 * training plan list; an ad count is sent when the item carries an ad id. At view creation the
 * user's course categories are fetched and saved to the profile, and a successful save empties the
 * cache file so the next visible change refetches the layout. Lifecycle callbacks are forwarded to
 * the Tangram instance, and visibility changes start and end page tracking in two analytics tools.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.activity.PlanListActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.CourseCategoryActivity
import com.ixdalio.rx.activity.CourseListActivity
import com.ixdalio.rx.activity.CourseModuleListActivity
import com.ixdalio.rx.activity.DocumentReaderActivity
import com.ixdalio.rx.activity.GlobalSearchActivity
import com.ixdalio.rx.activity.MagazineActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.TopicInfoActivity
import com.ixdalio.rx.activity.UserCategory
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.base.BaseFragment
import com.ixdalio.rx.extensions.readFile
import com.ixdalio.rx.extensions.saveToFile
import com.ixdalio.rx.message.MessageDetailActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.network.tangram.TangramApi
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.tangrammodule.ClickListener
import com.ixdalio.rx.tangrammodule.Tangram
import com.ixdalio.rx.tangrammodule.model.BusinessModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.tao_course_home_fragment.*
import org.jetbrains.anko.support.v4.startActivity
import java.util.Locale

class TaoCourseHomeFragment : BaseFragment() {

    /**
     * Created in onViewCreated, so it is null before the view exists; every use goes through ?. so
     * lifecycle calls made before then do nothing.
     */
    var tangram: Tangram? = null

    companion object {

        @JvmStatic
        var cacheFileName = "tangram"

        @JvmStatic
        fun newInstance() : TaoCourseHomeFragment {
            return TaoCourseHomeFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tao_course_home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Started before the list is built; its result only touches the server-side category
        // record and, on success, the cache file.
        getCourseCategory()

        toolbar_action_search.setOnClickListener {
            val intent = Intent(context, GlobalSearchActivity::class.java)
            startActivity(intent)
        }

        toolbar_action_scan.setOnClickListener {
            // Scanning opens only for a logged-in user and only while the fragment has an
            // activity; otherwise the tap is ignored.
            if (UserManager.isLogin(it.context)) {
                activity?.let {
                    ScanManager.openScan(it)
                }
            }
        }

        // All listeners below are attached to this instance before load is first called near the
        // end of this method.
        tangram = Tangram(recycler_view)

        tangram?.setAsyncLoad(ViewCreatedAsyncLoadListener())

        tangram?.setLoadMore(ViewCreatedLoadMoreListener())

        tangram?.setRefresh(ViewCreatedRefreshListener())

        tangram?.setTabSwitchListener(ViewCreatedTabSwitchListener())

        tangram?.setOnItemClickListener(object : ClickListener {
            override fun onClick(businessModel: BusinessModel) {
                // The action is lowercased with the default locale before matching, so every
                // branch label is lowercase; an action matching no label opens nothing but still
                // reaches the ad count below.
                when (businessModel.action.toLowerCase(Locale.getDefault())) {
                    "internal_url" -> {
                        var uri = Uri.parse(businessModel.business.data)
                        val builder = uri.buildUpon()
                        //判断参数中是否包含登录名
                        if (uri.query?.contains("login_name") != true) {
                            builder.appendQueryParameter("login_name",
                                    UserManager.getLoginName(context))
                        }

                        //判断参数中是否包含用户id
                        if (uri.query?.contains("user_id") != true) {
                            builder.appendQueryParameter("user_id",
                                    UserManager.getUserId(context))
                        }

                        // A URI without a scheme gets http, so the web screen receives a scheme on
                        // every URL from this branch.
                        if (uri.scheme == null) {
                            builder.scheme("http")
                        }

                        // The builder does not change the parsed uri, so the built result must
                        // replace it to carry the added parameters and scheme.
                        uri = builder.build()

                        startActivity(
                                Intent(activity, WebActivity::class.java).putExtra("Url",
                                        uri.toString()))
                    }
                    "external_url" -> {
                        // Same parameter and scheme filling as internal_url, but the result is
                        // handed to whichever app handles ACTION_VIEW instead of the in-app web
                        // screen.
                        var uri = Uri.parse(businessModel.business.data)
                        val builder = uri.buildUpon()
                        //判断参数中是否包含登录名
                        if (uri.query?.contains("login_name") != true) {
                            builder.appendQueryParameter("login_name",
                                    UserManager.getLoginName(context))
                        }

                        //判断参数中是否包含用户id
                        if (uri.query?.contains("user_id") != true) {
                            builder.appendQueryParameter("user_id",
                                    UserManager.getUserId(context))
                        }

                        if (uri.scheme == null) {
                            builder.scheme("http")
                        }

                        uri = builder.build()

                        startActivity(Intent(Intent.ACTION_VIEW)
                                .setData(uri)
                        )
                    }
                    "course_info" -> {
                        // The "recommend|0" source tag is the same one passed by the category and
                        // topic branches.
                        startActivity(
                                Intent(activity, TaoCourseInfoActivity::class.java).putExtra(
                                        "course_id",
                                        businessModel.business.data).putExtra("from",
                                        "recommend|0"))
                    }
                    "course_categories" -> {
                        // Category data "6131" goes to the training flow instead of a course list;
                        // any other value opens the list for that category id, named by the item
                        // title.
                        if (businessModel.business.data == "6131") {
                            trainAction()
                        } else {
                            val intent = Intent()
                            // activity!! throws if the fragment is detached when the tap is
                            // handled.
                            intent.setClass(activity!!, CourseListActivity::class.java)
                            intent.putExtra("CategoryId", businessModel.business.data)
                            intent.putExtra("CategoryName", businessModel.title)
                            intent.putExtra("from", "recommend|0")
                            startActivity(intent)
                        }
                    }
                    "train" -> {
                        trainAction()
                    }
                    "magazine" -> {
                        startActivity(
                                Intent(activity, MagazineActivity::class.java)
                        )
                    }
                    "topic_info" -> {
                        startActivity(
                                Intent(activity!!, TopicInfoActivity::class.java).putExtra(
                                        "topic_id",
                                        businessModel.business.data).putExtra("from",
                                        "recommend|0")
                        )
                    }
                    "more_categories" -> {
                        startActivity(Intent(context, CourseCategoryActivity::class.java))
                    }
                    "refresh" -> { }
                    "more_module_data" -> {
                        val intent = Intent(context, CourseModuleListActivity::class.java)
                        intent.putExtra("ModuleId", businessModel.business.data)
                        intent.putExtra("ModuleName", businessModel.title)
                        startActivity(intent)
                    }
                    "text" -> {
                        // Anko's startActivity builds the intent from the pair, passing the item
                        // data under the key "ID".
                        startActivity<MessageDetailActivity>("ID" to businessModel.business.data)
                    }
                    "order" -> {
                        // Orders open only for a logged-in user; otherwise the tap does nothing.
                        if (UserManager.isLogin(context)) {

                            Payment.userOrder(context,
                                    UserManager.getLoginName(context))
                        }
                    }
                    "userCourseTag".toLowerCase(Locale.getDefault()) -> {
                        // The label is lowercased to match the lowercased action, so any casing of
                        // userCourseTag reaches this branch.
                        UserCategory.openShowUserCategory(context)
                    }
                }
                // Runs after whichever branch was taken, including unmatched actions; items with
                // an empty or null ad id are not counted.
                if (!TextUtils.isEmpty(businessModel.business.adsId)) {
                    ApiAd.count(businessModel.business.adsId)
                }
            }

            // Quietly returns when detached or logged out; logged-in users who are not internal
            // get a toast saying the account is not a training account.
            private fun trainAction() {
                val currentActivity = activity ?: return
                if (!UserManager.isLogin(currentActivity)) return
                if (UserManager.isInternal(currentActivity)) {
                    // The listener goes into a static field on PlanModuleKotlin before the plan
                    // list starts, replacing any listener set by an earlier call.
                    PlanModuleKotlin.adClickListener =
                        TrainActionAdClickListener(
                            currentActivity
                        )
                    startActivity(
                        Intent(currentActivity, PlanListActivity::class.java)
                    )
                } else {
                    ToastUtils.showToast(currentActivity, "您的账号为非培训账号.")
                }
            }
        })

        // The cached layout is loaded first so the list has content before the network answers;
        // whatever readFile returns is passed straight to load.
        val text = cacheFileName.readFile(context)

        tangram?.load(text)

        // A fresh layout overwrites the cache and reloads the list; errors and failures are
        // ignored, leaving the cached layout on screen.
        TangramApi.tangramData(context,
                object : Network.OnResponseStringListener {
                    override fun onSuccess(text: String) {
                        text.saveToFile(this@TaoCourseHomeFragment.context, cacheFileName, Context.MODE_PRIVATE)

                        tangram?.load(text)
                    }

                    override fun onError(message: String) {
                    }

                    override fun onFailure(status: Int, message: String) {
                    }
                })

        // The button is hidden; its handler casts context to Activity and opens the document
        // reader with a fixed document URL.
        button2.visibility = View.GONE

        button2.setOnClickListener {
            DocumentReaderActivity.show(
                context as Activity,
               "http://www.hrssgz.gov.cn/zt/sbjd/sbjdzcfg/201308/P020130807392862180604.doc")
        }
    }

    /**
     * Fetches the categories stored for the login name; failures and errors are shown as short
     * toasts, and a success feeds saveCourseCategory.
     */
    private fun getCourseCategory() {
        ApiCourse.category(UserManager.getLoginName(context),
                object : Network.OnResponseListListener<CourseCategoryModel.ListModel> {
                    override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                        // A null or empty list saves nothing, so the server record and the cache
                        // file stay as they are.
                        if (!list.isNullOrEmpty()) {
                            saveCourseCategory(list)
                        }
                    }

                    override fun onFailure(status: Int, message: String) {
                        Toast.makeText(context, "$status $message", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(message: String) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Joins the ids as a comma list: items with ids 3 and 7 build ",3,7", which becomes "3,7"
     * before it is sent with the user id.
     */
    private fun saveCourseCategory(userCategoryList: List<CourseCategoryModel.ListModel>) {
        var userCourseCategoryIds = ""
        for (item in userCategoryList) {
            userCourseCategoryIds += ",${item.id}"
        }
        // Skipped when the joined text holds no more than one comma, as with a single item whose
        // id is empty, giving ",".
        if (userCourseCategoryIds.length > 1) {
            // The list is joined as ",id1,id2"; the leading comma is dropped.
            val categoryIds = userCourseCategoryIds.substringAfter(",")
            // Both the raw and the trimmed id strings are logged under the same tag.
            Log.d("UserCategoryActivity", userCourseCategoryIds)
            Log.d("UserCategoryActivity", categoryIds)
            ApiUser.saveUserCourseCategories(context,
                    UserManager.getUserId(context),
                    categoryIds,
                    object : Network.OnResponseBaseListener {
                        // Writing an empty string empties the cache file, so the next visible
                        // change refetches the layout, because it fetches only when the cached
                        // text is null or empty.
                        override fun onSuccess() {
                            "".saveToFile(context, cacheFileName, Context.MODE_PRIVATE)
                        }

                        override fun onFailure(status: Int, message: String) {
                            Toast.makeText(context, "$status $message", Toast.LENGTH_SHORT).show()
                        }

                        override fun onError(message: String) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    /**
     * Page tracking starts on becoming visible and ends on becoming hidden, in both analytics
     * tools, under the same page name.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            MobclickAgent.onPageStart("首页")
            RXAnalyties.onResume(activity, "首页")

            val text = cacheFileName.readFile(context)
            // Only an empty cache triggers a fetch here; a non-empty cache is not reloaded, so the
            // list keeps what it already shows.
            if (text.isNullOrEmpty()) {
                TangramApi.tangramData(context,
                        object : Network.OnResponseStringListener {
                            override fun onSuccess(text: String) {
                                text.saveToFile(this@TaoCourseHomeFragment.context, cacheFileName, Context.MODE_PRIVATE)

                                tangram?.load(text)
                            }

                            override fun onError(message: String) {
                            }

                            override fun onFailure(status: Int, message: String) {
                            }
                        })
            }

        } else {
            MobclickAgent.onPageEnd("首页")
            RXAnalyties.onPuase(activity, "首页")
        }
    }

    /**
     * Returns null until the view is created or after it is destroyed.
     */
    fun getFragmentToolbar(): View? {
        return view?.findViewById(R.id.app_bar)
    }

    override fun onResume() {
        super.onResume()
        // The start, resume, pause, stop and destroy callbacks are each passed on to Tangram after
        // the base class handles them.
        tangram?.onResume()

        // Each resume counts as becoming visible, so page tracking starts and an empty cache is
        // refetched on every resume.
        onFragmentVisibleChange(true)
    }

    override fun onStart() {
        super.onStart()
        tangram?.onStart()
    }

    override fun onPause() {
        super.onPause()
        tangram?.onPause()
    }

    override fun onStop() {
        super.onStop()
        tangram?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        tangram?.onDestroy()
    }
}
