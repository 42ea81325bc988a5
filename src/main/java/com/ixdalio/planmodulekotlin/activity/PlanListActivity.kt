/*
 * Shows the current user's training plans in a list, with a watermarked background and an optional
 * banner ad under it. init builds the RecyclerView and its adapter around the planList field and
 * sets up the ad view. initData then refills that same list from ApiPlan on every onResume.
 * Tapping a row opens PlanDetailActivity with that entity as a Parcelable extra. Every callback of
 * the request hides the refresh overlay and reports the result through setCurrentPageInfo.
 */
package com.ixdalio.planmodulekotlin.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.PlanListAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.base.OnRecylerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.planmodulekotlin.utils.DisplayUtil
import com.ixdalio.planmodulekotlin.utils.ProgressUtil
import com.ixdalio.planmodulekotlin.utils.ToastUtils
import com.ixdalio.planmodulekotlin.utils.WaterMarkTextUtil
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

class PlanListActivity : BaseActivity() {

    /**
     * Built once in initView. Nullable, so initData calls it with a safe call.
     */
    var planListAdapter: PlanListAdapter? = null
    /**
     * This one list instance is shared by the adapter, the click handler and the network callback,
     * so it is only cleared and refilled, never replaced.
     */
    private var planList: ArrayList<PlanListEntity> = ArrayList<PlanListEntity>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_plan_list_acivity
    }

    override fun init() {

        initView()

        ProgressUtil.dealwifi(findViewById(R.id.wifi_layout), this, loginName)
        findViewById<TextView>(R.id.opinion).visibility = View.VISIBLE
        findViewById<TextView>(R.id.no_data_tv).text = "暂无培训计划"
        val CURRENT_PAGE = "培训计划列表"
        setCurrentPage(CURRENT_PAGE)
        try {
            // If the package lookup fails, this stays empty and the watermark is still drawn, with
            // loginName and an empty version.
            var versionName: String = ""
            try {
                val info: PackageInfo = packageManager.getPackageInfo(packageName, 0)
                versionName = info.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace(System.err)
            }
            // Any exception from the watermark is caught and ignored below, and the window keeps
            // its default background.
            window.decorView.background = WaterMarkTextUtil.waterMark(this@PlanListActivity, loginName, versionName)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Placing the load here reloads the list each time the screen becomes visible again, for
        // example after returning from PlanDetailActivity.
        initData()
        val CURRENT_PAGE = "培训任务列表"
        // onPageStart here and onPageEnd in onPause use the same page-name literal, so each start
        // has a matching end.
        MobclickAgent.onPageStart(CURRENT_PAGE)
        RXAnalyties.onResume(this, CURRENT_PAGE)
    }


    override fun onPause() {
        super.onPause()
        val CURRENT_PAGE = "培训任务列表"
        MobclickAgent.onPageEnd(CURRENT_PAGE)
        RXAnalyties.onPuase(this, CURRENT_PAGE)
    }

    private fun initView() {
        findViewById<RecyclerView>(com.ixdalio.planmodulekotlin.R.id.recyclerView_plan).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recyclerView_plan).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // The click position indexes planList directly, so it relies on the adapter showing
        // planList in the same order.
        planListAdapter = PlanListAdapter(planList, object : OnRecylerViewItemClickLister {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@PlanListActivity, PlanDetailActivity::class.java)
                // The cast needs PlanListEntity to implement Parcelable; otherwise the click
                // throws ClassCastException.
                intent.putExtra("plan_list_entity", planList[position] as Parcelable)
                startActivity(intent)
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView_plan).adapter = planListAdapter


        val screenWidth = DisplayUtil.getScreenWidth(this)
        // The banner takes the full screen width and a fifth of it as height, so a 1080-pixel-wide
        // screen gives a 1080×216 banner.
        val lp = ConstraintLayout.LayoutParams(screenWidth, screenWidth / 5)
        // Zero is ConstraintLayout's parent id, so this pins the banner to the bottom of the
        // parent.
        lp.bottomToBottom = 0
        findViewById<ImageView>(R.id.ad_view).layoutParams = lp

        PlanModuleKotlin().getAdsData()

        // Only the first entry of AdsUtil.planAd is shown. If the list is empty, the ad view is
        // hidden.
        val planAds = AdsUtil.planAd
        if (planAds.size > 0) {
            val model = planAds[0]
            findViewById<ImageView>(R.id.ad_view).visibility = View.VISIBLE
            BaseImage.showImage(model.imageUrl, findViewById<ImageView>(R.id.ad_view))
            findViewById<ImageView>(R.id.ad_view).setOnClickListener {
                PlanModuleKotlin.adClickListener?.adClick(model)
            }
        } else {
            findViewById<ImageView>(R.id.ad_view).visibility = View.GONE
        }
    }
    /**
     * 获取任务列表数据.
     */
    fun initData() {
        // An empty loginName only triggers a toast; the request below is made anyway.
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showToast(this, "用户信息为空.")
        }
        // The refresh overlay is shown before the call and hidden again in onSuccess, onFailure
        // and onError.
        findViewById<View>(R.id.refresh_data_layout).visibility = View.VISIBLE
        ApiPlan().planList(loginName, object : Network.OnResponseListListener<PlanListEntity> {

            override fun onSuccess(list: MutableList<out PlanListEntity>?) {
                if (list != null && !list.isEmpty()) {
                    planList.clear()
                    // The cast only drops the out-projection, so the elements can be added to
                    // planList.
                    planList.addAll(list as List<PlanListEntity>)
                    findViewById<View>(R.id.no_data_layout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_plan).visibility = View.VISIBLE
                    setCurrentPageInfo("培训计划数量:" + list.size)
                } else {
                    findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView_plan).visibility = View.GONE
                    setCurrentPageInfo("培训计划列表为空")
                }

                // This stamps the current loginName onto every entity held in planList, so each
                // entity passed to the detail screen carries it.
                planList.forEach {
                    it.user_name = loginName
                }
                findViewById<View>(R.id.refresh_data_layout).visibility = View.GONE
                // This runs in both branches, so the adapter redraws from planList whether or not
                // new data arrived.
                planListAdapter?.notifyDataSetChanged()
            }

            override fun onFailure(status: Int, message: String) {
                findViewById<View>(R.id.refresh_data_layout).visibility = View.GONE
                ToastUtils.showToast(this@PlanListActivity, message)
                setCurrentPageInfo("培训计划列表出错:" + message)
            }

            // Unlike onFailure, which shows the server message as is, this prefixes a fixed
            // connection-failure text to the message.
            override fun onError(message: String) {
                findViewById<View>(R.id.refresh_data_layout).visibility = View.GONE
                ToastUtils.showToast(this@PlanListActivity, "连接失败.\n" + message)
                setCurrentPageInfo("培训计划列表出错:" + message)
            }
        })
    }
}
