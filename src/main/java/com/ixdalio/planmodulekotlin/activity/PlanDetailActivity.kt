/*
 * Shows one training plan: it reads a PlanListEntity from the intent, fetches PlanInfoEntity on
 * every resume, and builds the header, tips and tab pages from the two. An inactive plan (status
 * 0) hides the tabs and pager, stops the app bar from scrolling, and shows an activate image.
 * Clicking that image either shows a toast or opens payment, depending on payMethod. Results for
 * request code 10000 trigger a reload, and result 177 also opens the add-course screen.
 */
package com.ixdalio.planmodulekotlin.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.PlanDetailPageAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.entities.PlanInfoEntity
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.planmodulekotlin.utils.ToastUtils
import com.ixdalio.planmodulekotlin.utils.WaterMarkTextUtil
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.payment.model.PlanOrderConfiguration
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import java.io.Serializable

class PlanDetailActivity : BaseActivity() {

    /**
     * planListEntity comes from the intent and may be null. planInfo is set only by a successful,
     * non-null response.
     */
    var planListEntity: PlanListEntity? = null
    var planInfo: PlanInfoEntity? = null
    /**
     * Set from whether planInfo.exams is non-null; it decides between one page and two.
     */
    private var hasExam = true

    override fun getLayoutResId(): Int = R.layout.activity_plan_detail

    /**
     * Rebuilt on each load by initPlanInfo and handed to PlanDetailPageAdapter.
     */
    var titles: ArrayList<String> = arrayListOf()

    override fun init() {
        findViewById<TextView>(R.id.opinion).visibility = View.VISIBLE
        planListEntity = intent.getParcelableExtra("plan_list_entity")
        initViewClick()
        setCurrentPage("培训计划详情")
        // Stays "" when the package lookup fails, so the watermark is still built. Any exception
        // from the watermark itself leaves the default background.
        var versionName = ""
        try {
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace(System.err);
            }
            window.decorView.background = WaterMarkTextUtil.waterMark(this, getLoginName(), versionName)
        }catch (exception : Exception){
            // 版本信息或水印获取失败时不设置水印
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from payment or course selection shows fresh plan
        // data.
        getDataByNet()
    }

    /**
     * Runs after each successful load. The name and end date come from planListEntity; status,
     * tips and exams come from planInfo.
     */
    private fun initPlanInfo() {
        findViewById<TextView>(R.id.plan_title).text = planListEntity?.name
        setCurrentPageInfo("培训计划名称：${planListEntity?.name}")
        findViewById<TextView>(R.id.end_time).text = getString(R.string.end_time, planListEntity?.end_at)

        val layoutParams = findViewById<ConstraintLayout>(R.id.app_bar_child).layoutParams as AppBarLayout.LayoutParams
        // Status 0 means the plan is not activated; any other status, including null, uses the
        // active layout.
        if (planInfo?.status == 0) {
            findViewById<ImageView>(R.id.not_activate).visibility = View.VISIBLE
            findViewById<TextView>(R.id.add_course_btn).visibility = View.GONE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE

            // The header does not collapse while the plan is inactive; active plans get SCROLL.
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        } else {
            findViewById<ImageView>(R.id.not_activate).visibility = View.GONE
            findViewById<TextView>(R.id.add_course_btn).visibility = View.VISIBLE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            findViewById<ViewPager>(R.id.view_pager).visibility = View.VISIBLE

            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        }

        findViewById<TextView>(R.id.assess_value).text = getString(R.string.assess_value, planInfo?.assessValue)
        // Empty tips remove the assess value's compound drawables. The click in initViewClick
        // opens a dialog only when tips is non-null.
        if (TextUtils.isEmpty(planInfo?.tips)) {
            findViewById<TextView>(R.id.assess_value).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        if (TextUtils.isEmpty(planInfo?.select_tips)) {
            findViewById<TextView>(R.id.tip1).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tip1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tip1).text = planInfo?.select_tips
        }

        titles.clear()
        // Non-null exams give two titles, courses and exam, with the tab bar shown. Otherwise
        // there is a single title and the tab bar is hidden.
        hasExam = planInfo?.exams != null
        if (hasExam) {

            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            titles.add("已选课程")
            titles.add("考试")
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(titles[0]))
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(titles[1]))
        } else {
            titles.add("已选课程")
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
        }
        // The same titles list is given to the pager adapter, then the tab layout is bound to the
        // pager.
        findViewById<ViewPager>(R.id.view_pager).adapter = PlanDetailPageAdapter(supportFragmentManager, titles)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
    }

    /**
     * Every listener reads planInfo at click time, so it sees the latest loaded data, and null
     * before the first load.
     */
    private fun initViewClick() {
        findViewById<TextView>(R.id.assess_value).setOnClickListener {
            if (planInfo?.tips != null) {
                val dialogBuilder = DialogBuilder()
                        .setMessage(planInfo?.tips.toString())
                        .setNegativeText("知道了")
                val dialog = CommonDialogFragment.newInstance(dialogBuilder)
                dialog.show(supportFragmentManager, "dialog")
            }
        }
        findViewById<TextView>(R.id.add_course_btn).setOnClickListener {
            val intent = Intent(this, UnselectedCourseActivity::class.java)
            intent.putExtra("plan_id", planListEntity?.id)
            // show_price is passed as a nullable Serializable, so the receiver can get null.
            intent.putExtra("show_price", planInfo?.show_price as Serializable?)
            intent.putExtra("plan_name", planListEntity?.name)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.not_activate).setOnClickListener {
            // payMethod -1 only shows a toast. Otherwise 0 enables Alipay only, 1 enables the
            // activate card only, and 2 enables both. Any other value enables neither.
            if (planInfo?.payMethod == -1) {
                Toast.makeText(this, getString(R.string.plan_label_activate_not_support), Toast.LENGTH_LONG).show()
            } else {
                val planConfiguration = PlanOrderConfiguration()
                planConfiguration.image = planListEntity?.image_url
                planConfiguration.planId = planListEntity?.id
                planConfiguration.planName = planListEntity?.name
                planConfiguration.loginName = getLoginName()
                // A null show_price counts as false.
                planConfiguration.isShowPrice = planInfo?.show_price ?: false
                planConfiguration.isShowAlipay = planInfo?.payMethod == 0 || planInfo?.payMethod == 2
                planConfiguration.setShowActivateCard(planInfo?.payMethod == 1 || planInfo?.payMethod == 2)
                Payment.planOrder(this, planConfiguration)
            }
        }
    }

    private fun getDataByNet() {
        // Stops with a toast when the login name or the plan id is empty. Otherwise it shows the
        // loading layer, which every callback hides again.
        if (TextUtils.isEmpty(getLoginName())) {
            ToastUtils.showToast(this, "用户信息为空.")
            return
        }
        val planId = planListEntity?.id
        if (TextUtils.isEmpty(planId)) {
            val toast = Toast.makeText(this, "计划Id为空", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.VISIBLE
        ApiPlan().planInfo(getLoginName(), planId!!,object : Network.OnResponseModelListener<PlanInfoEntity> {
            override fun onSuccess(model: PlanInfoEntity?) {
                // A null model only takes the loading layer away.
                if (model == null) {
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                    return
                }

                planInfo = model
                initPlanInfo()
                findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
            }

            override fun onFailure(status: Int, message: String) {
                findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                //返回失败
                ToastUtils.showToast(this@PlanDetailActivity, message)
            }

            override fun onError(message: String) {
                findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                ToastUtils.showToast(this@PlanDetailActivity, message)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 176 only reloads. Result 177 reloads and clicks the add-course button at once,
        // before the reload returns, so the show_price sent is the one from the previous load.
        if (10000 == requestCode) {
            //返回结果
            if (resultCode == 176) {
                getDataByNet()
            } else if (resultCode == 177) {
                getDataByNet()
                findViewById<TextView>(R.id.add_course_btn).callOnClick()
            }
        }
    }
}
