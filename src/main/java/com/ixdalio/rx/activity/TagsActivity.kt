/*
 * Registration step where the user picks profession and interest tags from two fixed grids and
 * submits them. The selections of both TagsAdapter instances are joined into one string by the
 * tags getter. requestCharge sends that string with the login name from the intent, saves any
 * returned user and closes. Analytics page tracking is started in onResume and ended in onPause
 * under the same page name.
 */
package com.ixdalio.rx.activity

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.TagsAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.CustomGridView
import com.umeng.analytics.MobclickAgent

/**
 * 注册标签页
 */
class TagsActivity : BaseActivity() {
    /**
     * Both adapters stay null until initData runs, so the tags getter treats a null adapter as
     * having no selection.
     */
    private var professionsAdapter: TagsAdapter? = null
    private var interestsAdapter: TagsAdapter? = null

    /**
     * The getter is recomputed on every read, so the confirm button always sends the selections
     * current at click time. Profession tags come first, then interest tags.
     */
    private val tags: String
        get() {
            val sb = StringBuilder()
            var professionsTags: List<String>? = professionsAdapter?.select_tags
            if (professionsTags == null) professionsTags = ArrayList()
            var interestsTags: List<String>? = interestsAdapter?.select_tags
            if (interestsTags == null) interestsTags = ArrayList()
            for (s in professionsTags) {
                sb.append(s)
            }
            for (s in interestsTags) {
                sb.append(s)
            }
            var result = sb.toString()
            // The adapters keep each tag with a trailing "|", so tags "教育" and "投资" join as
            // "教育|投资|" and the result is "教育|投资".
            if (result.length > 1) {
                // An empty selection gives an empty string, which is sent as is.
                result = result.substring(0, result.length - 1)
            }
            return result
        }

    override fun initData() {
        commonTitleTv?.text = "注册"
        closeIb?.visibility = View.VISIBLE
        // There are 13 profession tags, with "其他" last.
        val mStrings1 = arrayListOf("教育",
                "医护",
                "执法",
                "律师",
                "维修",
                "军人",
                "金融",
                "新闻",
                "互联网",
                "交通",
                "水利",
                "电力",
                "其他")
        // There are 15 interest tags.
        val mStrings2 = arrayListOf("投资",
                "保险",
                "育儿",
                "时政",
                "阅读", "英语", "社交", "旅游",
                "美食", "影视", "汽车", "体育", "摄影", "音乐", "购物")
        professionsAdapter = TagsAdapter(this, mStrings1)
        interestsAdapter = TagsAdapter(this, mStrings2)
        findViewById<CustomGridView>(R.id.professions).adapter = professionsAdapter
        findViewById<CustomGridView>(R.id.interests).adapter = interestsAdapter
        // Click handlers are attached only after both grids have adapters.
        setupClick()
    }

    override fun initTitleBar() {
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_tags
    }

    override fun initSubView() {
    }

    override fun onResume() {
        super.onResume()
        // This must pair with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("注册标签页")
        RXAnalyties.onResume(this, "注册标签页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("注册标签页")
        RXAnalyties.onPuase(this, "注册标签页")
    }

    private fun setupClick() {
        findViewById<Button>(R.id.confirm).setOnClickListener { view -> requestCharge(tags) }
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener { finish() }
    }

    private fun requestCharge(tags: String) {
        // When there is no network, only a toast is shown and no request is made.
        if (NetUtil.isNetworkAvalibleService(context)) {
            showLoading()
            // The login name is read from the "login_name" intent extra set by the screen that
            // started this one.
            ApiUser.updateTags(intent.getStringExtra("login_name"), tags, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                override fun onSuccess(model: UserModel.UserInfoModel?) {
                    hideLoading()
                    if (model != null) {
                        // The screen closes even when the returned model is null. In that case the
                        // stored user is simply not updated.
                        UserManager.setUser(context, model)
                    }
                    finish()
                }

                // Failures and errors leave the screen open with the selections kept, so the user
                // can press confirm again.
                override fun onFailure(status: Int, message: String) {
                    Log.d(TAG, "onFailure: $status $message")
                    hideLoading()
                    ToastUtils.showToast(context, message)
                }

                override fun onError(message: String) {
                    Log.d(TAG, "onError: $message")
                    hideLoading()
                    ToastUtils.showToast(context, message)
                }
            })
        } else {
            ToastUtils.showToast(context, R.string.net_unavailable)
        }
    }

    companion object {
        private const val TAG = "TagsActivity"
    }
}
