/*
 * Takes the login name and current nickname from the launching intent and lets the user edit the
 * nickname. On confirm, the nickname is checked locally and then sent with ApiUser.updateNickName.
 * A successful reply that carries user info is stored through UserManager and announced with
 * LOGIN_ACTION. The screen closes on any success, even an empty one, and stays open with a toast
 * on failure or error.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager

/**
 * 确认账号信息: SwitchAccountActivity opens it for an account whose information needs an update
 * (need_update). The user confirms the nickname of the account ("LOGIN_NAME", "NIKE_NAME"); once
 * the server has saved it, the account is the logged-in user.
 */
class UserSureActivity : BaseActivity() {

    /**
     * Empty until initData reads LOGIN_NAME; a missing extra leaves it empty, and it is sent that
     * way.
     */
    private var loginName = ""

    override fun getLayoutId(): Int = R.layout.activity_user_sure

    override fun initTitleBar() {
    }

    override fun initSubView() {
    }

    override fun initData() {
        commonTitleTv?.text = "确认账号信息"
        loginName = intent.getStringExtra("LOGIN_NAME") ?: ""
        findViewById<TextView>(R.id.user_sure_login_name).text = loginName
        findViewById<EditText>(R.id.user_sure_nick_name).setText(intent.getStringExtra("NIKE_NAME") ?: "")
        findViewById<Button>(R.id.user_sure_confirm).setOnClickListener { confirm() }
    }

    private fun confirm() {
        val nickNameEdit = findViewById<EditText>(R.id.user_sure_nick_name)
        // Trimming with it <= ' ' strips spaces and control characters at both ends, so "  abc\n"
        // becomes "abc".
        val nickName = nickNameEdit.text.toString().trim { it <= ' ' }
        when {
            nickName.isBlank() -> nickNameEdit.error = getString(R.string.forgot_nick_name_null_tip)
            Tool.isStringlegal(nickName) -> nickNameEdit.error = getString(R.string.forgot_username_ilegel_tip)
            nickName.length > 10 -> nickNameEdit.error = getString(R.string.login_nickname_less_than_10)
            else -> {
                hideSoftInput()
                showLoading()
                ApiUser.updateNickName(loginName, nickName, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                    override fun onSuccess(model: UserModel.UserInfoModel?) {
                        hideLoading()
                        if (model != null) {
                            UserManager.setUser(context, model)
                            sendBroadcast(Intent("LOGIN_ACTION"))
                        }
                        finish()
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
            }
        }
        // Focus returns to the field after every confirm, so an error that was just set shows on
        // it.
        nickNameEdit.requestFocus()
    }

    companion object {
        private const val TAG = "UserSureActivity"
    }
}
