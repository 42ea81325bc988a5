/*
 * Shows and edits the logged-in user's profile: avatar, nickname, login name or mobile, gender,
 * signature, mobile and active platform. initData fills the views only when a login name is
 * stored, and it always wires the row click handlers. onResume refills the views every time the
 * screen returns, so edits saved by other activities show up here. Avatar, gender and platform
 * edits call ApiUser directly, and their success callbacks save the returned user through
 * UserManager, while nickname, signature, mobile and account edits open other activities. Each row
 * handler does nothing unless UserManager reports a login.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.RoundImageView
import com.ixdalio.rx.view.SelectGenderView
import com.ixdalio.rx.view.SelectPlatformView
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

class UserInfoSettingActivity : BaseActivity() {

    private var bitmap: Bitmap? = null
    /**
     * Set to 0 by the male choice and 1 by the female choice, and re-read from the sex label text
     * before the dialog opens.
     */
    internal var gender: Int = 0
    /**
     * Loaded by initPlatform on every resume; curPlatformId is the preselection handed to
     * SelectPlatformView and is replaced by its callback.
     */
    private var platforms: List<UserModel.PlatformIdsModel>? = null
    private var curPlatformId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo_setting
    }

    override fun initSubView() {

    }

    override fun initTitleBar() {

    }


    /**
     * With no stored login name the fields keep their layout defaults apart from the avatar;
     * setupClick still runs, because each handler checks isLogin itself.
     */
    override fun initData() {
        commonTitleTv?.setText("个人中心")
        if (TextUtils.isEmpty(UserManager.getLoginName(context))) {
            ToastUtils.showToast(context, getString(R.string.userinfo_is_null_lable))
            findViewById<RoundImageView>(R.id.user_header_image).setBackgroundResource(R.drawable.user_default_avatar)

        } else {
            initViewData()
            initPlatform()
        }
        setupClick()
    }

    private fun initViewData() {
        if (bitmap != null) {
            findViewById<RoundImageView>(R.id.user_header_image).setImageBitmap(bitmap)
        }
        BaseImage.setAvatar(
            UserManager.getAvatarUrl(context),
            findViewById<RoundImageView>(R.id.user_header_image)
        )
        val nickNameTextView = findViewById<TextView>(R.id.nickname_label)
        nickNameTextView.text = Tool.getStringButNum(UserManager.getNickName(context))
        // The same username row shows the login name for internal users and the mobile number for
        // everyone else.
        if (UserManager.isInternal(context)) {
            val usernameTextView = findViewById<TextView>(R.id.username_label)
            usernameTextView.text = UserManager.getLoginName(context)
        } else {
            val mobileTextView = findViewById<TextView>(R.id.username_label)
            mobileTextView.text = UserManager.getMobile(context)
        }
        val sexTextView = findViewById<TextView>(R.id.sex_label)
        // The stored sex value is turned into a display label by Tool.getUserGender, and the label
        // is then passed through the same Tool.getStringButNum call as the other text fields.
        sexTextView.text = Tool.getStringButNum(Tool.getUserGender(UserManager.getSex(context)))
        val signtitleTextView = findViewById<TextView>(R.id.signtitle_label)
        signtitleTextView.text = Tool.getStringButNum(UserManager.getSignature(context))
        val mobileTextView = findViewById<TextView>(R.id.mobile_label)
        mobileTextView.text = Tool.getStringButNum(UserManager.getMobile(context))

        val user = UserManager.getUser(this)
        val accounts = user.accountList
        // Nothing here makes the row visible again, so once it is hidden on one resume it stays
        // hidden for the life of this activity.
        if(accounts==null || accounts.isEmpty()){//没有账号列表时隐藏切换入口
            findViewById<RelativeLayout>(R.id.sub_service_account).visibility = View.GONE
        }
    }

    private fun initPlatform(){
        val context: Context = context
        platforms = UserManager.getPlatform(context)
        // The row is hidden first so that a resume after the platform list shrinks to one entry
        // hides it again, for example going from 2 platforms to 1.
        findViewById<RelativeLayout>(R.id.sub_service_platform).visibility = View.GONE
        if (platforms != null && platforms!!.size > 1) {
            findViewById<RelativeLayout>(R.id.sub_service_platform).visibility = View.VISIBLE
            curPlatformId = UserManager.getActivePlatform(context)
            var curPlatformName: String? = null
            // The label takes the name of the entry whose id equals the active id; the last match
            // wins, and with no match the label text is set to null.
            for (model in platforms!!) {
                val tempName = model.platformName
                val tempId = model.platformId
                if (curPlatformId == tempId) {
                    curPlatformName = tempName
                }
            }
            val textView: TextView = findViewById(R.id.platform_label)
            textView.text = curPlatformName
        }
    }

    private fun setupClick() {
        findViewById<RelativeLayout>(R.id.sub_service_user).setOnClickListener {
            if (UserManager.isLogin(context)) {
                // Only the first gallery result is used, cast to String and sent as the new avatar
                // URL.
                BaseImage.openGalleryForAvatar(context) { result ->
                    if (result.isNotEmpty()) {
                        val url = result[0] as String
                        updateAvatar(url)
                    } else {
                        Log.d(TAG, "OnImageResult: no result")
                    }
                }
            }
        }
        findViewById<RelativeLayout>(R.id.sub_service_nickname).setOnClickListener {
            if (UserManager.isLogin(context)) {
                // The number reaches UserInfoChanegActivity as the changeType extra through
                // jumpChangeActivity; the signature row passes 9992 the same way.
                jumpChangeActivity(9995)
            }
        }
        findViewById<RelativeLayout>(R.id.sub_service_platform).setOnClickListener {
            if (UserManager.isLogin(context)) {
                // The label and curPlatformId change before switchPlatform runs, so they keep the
                // new platform even when the request fails or there is no network.
                SelectPlatformView(this@UserInfoSettingActivity, curPlatformId, platforms) { platformName, platformId ->
                    val curPlatformTextView = findViewById<TextView>(R.id.platform_label)
                    curPlatformTextView.text = platformName
                    curPlatformId = platformId
                    switchPlatform(platformId)
                }.show()
            }
        }
        findViewById<RelativeLayout>(R.id.sub_service_sex).setOnClickListener {
            if (UserManager.isLogin(context)) {
                val sexTextView = findViewById<TextView>(R.id.sex_label)
                // Reading the gender back from the label makes the dialog open on the value
                // currently on screen.
                gender = Tool.getUserGenderRes(sexTextView.text.toString())
                SelectGenderView(this@UserInfoSettingActivity,
                    gender,
                    object : SelectGenderView.OnGenderChangeListener {
                        override fun onMaleChecked() {
                            gender = 0
                            val sexTextView = findViewById<TextView>(R.id.sex_label)
                            sexTextView.text = "男"
                            // The label is changed before the request, and requestCharge turns
                            // this text into the server code.
                            requestCharge("男")
                        }


                        override fun onFemaleChecked() {
                            gender = 1
                            val sexTextView = findViewById<TextView>(R.id.sex_label)
                            sexTextView.text = "女"
                            requestCharge("女")
                        }
                    }).show()
            }
        }
        findViewById<RelativeLayout>(R.id.sub_service_signtitle).setOnClickListener {
            if (UserManager.isLogin(context)) {
                jumpChangeActivity(9992)
            }
        }
        findViewById<RelativeLayout>(R.id.sub_service_mobile).setOnClickListener {
            if (UserManager.isLogin(context)) {
                startActivity(Intent(this, MobileChangeActivity::class.java))
            }
        }
        findViewById<RelativeLayout>(R.id.sub_service_account).setOnClickListener{
            if (UserManager.isLogin(context)) {
                startActivity(Intent(this, SwitchAccountActivity::class.java))
            }
        }
    }

    /**
     * Re-reading everything from UserManager here also refreshes the screen after updateAvatar
     * calls onResume directly.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("个人信息设置页")
        RXAnalyties.onResume(this@UserInfoSettingActivity, "个人信息设置页")
        if (!TextUtils.isEmpty(UserManager.getLoginName(context))) {
            BaseImage.setAvatar(
                UserManager.getAvatarUrl(context),
                findViewById<RoundImageView>(R.id.user_header_image)
            )
            initViewData()
            initPlatform()
        }

    }

    override fun onPause() {
        super.onPause()
        // Ends the page that onResume started, under the same page name, for both analytics
        // services.
        MobclickAgent.onPageEnd("个人信息设置页")
        RXAnalyties.onPuase(this@UserInfoSettingActivity, "个人信息设置页")
    }


    /**
     * The login check repeats the one in the click handlers, so a caller that skips that check
     * still opens nothing while logged out.
     */
    private fun jumpChangeActivity(type: Int) {
        if (UserManager.isLogin(context)) {
            val intent = Intent(this, UserInfoChanegActivity::class.java)
            intent.putExtra("changeType", type)
            startActivity(intent)
        }
    }

    private fun updateAvatar(avatar: String) {
        // Every callback below hides this progress bar, so it never stays visible after a response
        // or an error.
        findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.VISIBLE
        ApiUser.updateAvatar(
            UserManager.getLoginName(context), avatar,
            object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                override fun onSuccess(model: UserModel.UserInfoModel?) {

                    findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                    // A null model saves nothing, but onResume still redraws the screen from the
                    // data already stored.
                    model?.let { UserManager.setUser(context, it) }
                    this@UserInfoSettingActivity.onResume()
                }

                override fun onFailure(status: Int, message: String) {
                    Log.d(TAG, "onFailure: $status $message")
                    findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                    ToastUtils.showToast(context, message)
                }

                override fun onError(message: String) {
                    Log.d(TAG, "onError: $message")
                    findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                    ToastUtils.showToast(context, message)
                }
            })
    }


    /**
     * "男" maps to "M", and any other text, "女" included, maps to "F". When offline, only a toast
     * is shown and the label already changed by the gender listener is left as it is.
     */
    fun requestCharge(sex: String) {
        val str_gender: String
        str_gender = if (Tool.isTwoStringEqual("男", sex)) {
            "M"
        } else {
            "F"
        }
        // The network check comes before showLoading, so the offline path never shows a loading
        // indicator that would need hiding.
        if (NetUtil.isNetworkAvalibleService(context)) {
            showLoading()
            ApiUser.updateSex(UserManager.getLoginName(context), str_gender, object : Network.OnResponseModelListener<UserModel.UserInfoModel>{
                override fun onSuccess(model: UserModel.UserInfoModel?) {
                    hideLoading()
                    // The stored user is replaced only when the server returns a model; the view
                    // is not redrawn here.
                    if (model != null) {
                        UserManager.setUser(context, model)
                    }
                }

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

    /**
     * Unlike requestCharge this shows no loading indicator. On failure only a toast appears, and
     * the caller has already updated the label and curPlatformId.
     */
    private fun switchPlatform(platformId: String) {
        if (NetUtil.isNetworkAvalibleService(context)) {
            ApiUser.updatePlatform(
                UserManager.getLoginName(context), platformId,
                object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                    override fun onSuccess(model: UserModel.UserInfoModel?) {
                        if (model != null) {
                            // The model the server returns replaces the stored user, so the next
                            // initPlatform on resume reads its active platform.
                            UserManager.setUser(context, model)
                        }
                    }

                    override fun onFailure(status: Int, message: String) {
                        Log.d(TAG, "onFailure: $status $message")
                        ToastUtils.showToast(context, message)
                    }

                    override fun onError(message: String) {
                        Log.d(TAG, "onError: $message")
                        ToastUtils.showToast(context, message)
                    }
                })
        } else {
            ToastUtils.showToast(context, R.string.net_unavailable)
        }
    }

    companion object {

        /**
         * Log tag used by the Log.d calls in the gallery and network callbacks.
         */
        private val TAG = "UserInfoSettingActivity"
    }

}
