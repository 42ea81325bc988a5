/*
 * Provides the screen for changing the logged-in user's password. initData sets the title and
 * wires the save button. A click validates the three fields in order, and only when all checks
 * pass does changePasswordByNet send the update through ApiUser. On success the returned user
 * replaces the stored one and the screen closes; failures and errors just show the server's
 * message. Page start and end are reported to two analytics services in onResume and onPause.
 */
package com.ixdalio.rx.activity

import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

class ChangePasswordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.changepassword
    }

    override fun initSubView() {

    }

    override fun initTitleBar() {

    }

    override fun initData() {
        if(commonTitleTv !=null){
            commonTitleTv!!.text = "修改密码"
        }

        findViewById<Button>(R.id.setpassword_save_btn).setOnClickListener {
            val oldPwd = findViewById<EditText>(R.id.oldpassword_edit).editableText.toString()
            val newPwd = findViewById<EditText>(R.id.newpassword_edit).editableText.toString()
            val surePwd = findViewById<EditText>(R.id.setpassword_surepassword_edit).editableText.toString()
            // Checks stop at the first failure, show a toast and focus the offending field, in
            // this order: empty old password, empty new password, new password shorter than 6
            // characters, then a mismatch with the confirmation.
            if (TextUtils.isEmpty(oldPwd)) {
                Toast.makeText(context, R.string.old_pwd_null_tips, Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.oldpassword_edit).requestFocus()
            } else if (TextUtils.isEmpty(newPwd)) {
                Toast.makeText(context, R.string.new_pwd_null_tips, Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.newpassword_edit).requestFocus()
            } else if (newPwd.length < 6) {
                Toast.makeText(context, "密码不能小于6位", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.newpassword_edit).requestFocus()
            } else if (newPwd != surePwd) {
                Toast.makeText(context, R.string.sure_pwd_null_tips, Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.setpassword_surepassword_edit).requestFocus()
            } else {
                changePasswordByNet(oldPwd, newPwd)
            }


        }

    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one passed in onPause so that each start and end pair up.
        MobclickAgent.onPageStart("修改密码页面")
        RXAnalyties.onResume(this,"修改密码页面")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("修改密码页面")
        RXAnalyties.onPuase(this,"修改密码页面")
    }

    private fun changePasswordByNet(oldPassword: String, newPassword: String) {
        // Every callback path calls hideLoading, so the indicator shown here is always dismissed.
        showLoading()
        val accountName = UserManager.getLoginName(this)

        ApiUser.updatePassword(accountName, oldPassword, newPassword, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(model: UserModel.UserInfoModel?) {
                hideLoading()
                // model!! throws if the server reports success without returning a user.
                UserManager.setUser(context, model!!)
                Toast.makeText(applicationContext, getString(R.string.save_pwd_success), Toast.LENGTH_SHORT).show()
                // The screen closes only on success, so after a failure the user can correct the
                // fields and retry.
                finish()
            }

            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "onFailure: $status $message")
                hideLoading()
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(message: String) {
                Log.d(TAG, "onError: $message")
                hideLoading()
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        private const val TAG = "ChangePasswordActivity"
    }
}
