/*
 * Lets the signed-in user edit either the signature or the nickname, chosen by the integer
 * "changeType" extra read in initData. initData fills the edit box from UserManager and sets the
 * title, and the button runs onChangeClick, which validates the text and calls ApiUser with one
 * shared listener. That listener hides the loading view and, on success, stores the returned model
 * and closes the screen; on failure the screen stays open.
 */
package com.ixdalio.rx.activity

import android.util.Log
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
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_user_setting_change.*

/**
 * 用户个人信息修改，适用于昵称和签名
 */
class UserInfoChanegActivity : BaseActivity() {
    // 9992 selects signature and 9995 nickname; any other value gets a generic title, and
    // onChangeClick then never sends a request.
    private var changeType: Int = 0
    private var backBtnString: String = ""
    // Stays empty for unknown change types, so the box then shows hintString, which is also empty
    // for them.
    private var initEditString: String = ""
    private var hintString: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_user_setting_change
    }

    override fun initTitleBar() {
    }

    override fun initSubView() {

    }

    override fun initData() {
        val intent = intent
        changeType = intent.getIntExtra("changeType", 0)
        // 9992：修改签名，9995：修改昵称
        when (changeType) {
            9992 ->    {backBtnString = getString(R.string.user_change_sign)
                initEditString = UserManager.getSignature(context)
                // A blank stored value gets a prompt as hint; a non-blank one leaves hintString
                // empty because the text itself is shown.
                if (initEditString.isBlank()) {
                    hintString = getString(R.string.descript_hint)
                }}
            9995 ->    {backBtnString = getString(R.string.user_change_nickname)
                initEditString = UserManager.getNickName(context)
                if (initEditString.isBlank()) {
                    hintString = getString(R.string.login_nickname_null_tip)
                }}
            else -> backBtnString = getString(R.string.user_change_selfinfo)
        }
        if (!initEditString.isBlank()) {
            user_change_et.setText(Tool.getStringButNum(initEditString))
        } else {
            user_change_et.hint = hintString
        }
        // Tests isNotEmpty rather than isBlank, so a value of two spaces leaves the box empty yet
        // still asks for selection index 2; the length is also of the stored value, not of what
        // Tool.getStringButNum put in the box, and any exception is only printed.
        if (initEditString.isNotEmpty()) {
            try {
                user_change_et.setSelection(initEditString.length)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        commonTitleTv?.text = backBtnString
        user_change_btn.setOnClickListener {
            onChangeClick()
        }
    }

    // Page start here pairs with the page end in onPause, so both analytics tools time each
    // visible stretch of this screen.
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("更改个人信息页")
        RXAnalyties.onResume(this, "更改个人信息页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("更改个人信息页")
        RXAnalyties.onPuase(this, "更改个人信息页")
    }

    private fun onChangeClick() {
        val changeString = user_change_et.text.toString()
        // Input of only spaces is refused before the network check, and the box takes focus again.
        if (changeString.isBlank()) {
            ToastUtils.showToast(context, "更改信息不能为空")
            user_change_et.requestFocus()
            return
        }
        if (NetUtil.isNetworkAvalibleService(context)) {

            when (changeType) {
                9992 -> {
                    // Length counts UTF-16 chars: a 29-char signature is refused with a toast, 28
                    // is sent; nicknames below allow 10.
                    if (changeString.length > 28) {
                        ToastUtils.showToast(context, R.string.login_sign_less_than_28)
                        user_change_et.requestFocus()
                    } else {
                        // 更新用户个性签名
                        showLoading()
                        ApiUser.updateSignature(
                            UserManager.getLoginName(context),
                            changeString,
                            userInfoModelOnResponseModelListener
                        )
                    }
                }
                9995 -> {
                    if (changeString.length > 10) {
                        ToastUtils.showToast(context, R.string.login_nickname_less_than_10)
                        user_change_et.requestFocus()
                    } else {
                        // 更新用户昵称
                        showLoading()
                        ApiUser.updateNickName(
                            UserManager.getLoginName(context),
                            changeString,
                            userInfoModelOnResponseModelListener
                        )
                    }
                }
                else -> backBtnString = getString(R.string.user_change_selfinfo)
            }

        } else {
            ToastUtils.showToast(context, R.string.net_unavailable)
        }
    }

    /*-----------------------网络请求回调------------------------*/
    private val userInfoModelOnResponseModelListener = object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
        override fun onSuccess(model: UserModel.UserInfoModel?) {
            hideLoading()
            // 如果请求成功，则更新本地的userInfoModel
            if (model != null) {
                UserManager.setUser(context, model)
            }
            finish()
        }

        // Failure and error both keep the screen open with the typed text, so the user can retry.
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
    }

    companion object {

        private const val TAG = "UserInfoChanegActivity"
    }
}
