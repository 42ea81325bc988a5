/*
 * Signs a user in with a name and password, then decides whether face checks are needed before
 * storing the user. A click on sign_in_button validates both fields, hides the keyboard and calls
 * requestLogin. On success, requestLogin saves the model in userInfoModel, replaces the network
 * default arguments and calls completeLogin. completeLogin reads two preference flags and the
 * model's isGatherFace value. From these it either stores the user and finishes, opens real-name
 * authentication for a result, or runs FaceKit face login. onActivityResult reuses the same
 * userInfoModel after authentication returns.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.face.FaceKit
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*

/**
 * A login screen that offers login via name/password.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LoginActivity"
    }

    // Null until a sign-in succeeds, so completeLogin and onActivityResult do nothing with it
    // before then.
    var userInfoModel: UserModel.UserInfoModel? = null
    // Set in onCreate before setupClick, which every click path depends on.
    private lateinit var preferenceUtils: PreferenceUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        progressbar_login.visibility = View.GONE
        // Treats the keyboard Done action or a plain Enter (IME_NULL) as pressing sign_in_button,
        // so the same validation runs; other actions return false and keep their default handling.
        password.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                sign_in_button.callOnClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        preferenceUtils = PreferenceUtils(this@LoginActivity)

        setupClick()
    }

    /**
     * set view click
     */
    private
    fun setupClick() {

        sign_in_button.setOnClickListener {
            RXAnalyties.onEvent(this@LoginActivity, it, "LOGIN")

            // Trimming with `it <= ' '` strips leading and trailing spaces and control characters,
            // so a name of only spaces counts as blank.
            val login_name = user_name.text.toString().trim { it <= ' ' }
            val pwd = password.text.toString().trim { it <= ' ' }
            when {
                login_name.isBlank() -> {
                    user_name.error = getString(R.string.forgot_username_null_tip)
                    user_name.requestFocus()
                }
                // When Tool.isStringlegal returns true, the name is rejected with the
                // illegal-username error.
                Tool.isStringlegal(login_name) -> {
                    user_name.error = getString(R.string.forgot_username_ilegel_tip)
                    user_name.requestFocus()
                }

                pwd.isBlank() -> {
                    password.error = getString(R.string.forgot_password_null_tip)
                    password.requestFocus()
                }

                else -> {
                    // Reached only when the name is non-blank, passes the isStringlegal check, and
                    // the password is non-blank.
                    hideSoftInput()
                    requestLogin(login_name, pwd)
                }
            }
        }

        //游客访问
        visitor.setOnClickListener {
            // Leaves without storing any user.
            finish()
        }
        // 注册按钮
        registerButton.setOnClickListener {
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
            finish()
        }
        //忘记密码按钮
        forgotPassButton.setOnClickListener {
            startActivity(Intent(this@LoginActivity, VerifyActivity::class.java))
        }
    }

    private
    fun hideSoftInput() {
        // Check if no view has focus:
        val view = this.currentFocus
        if (view != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 跳到实名认证界面
     */
    private
    fun goToRealNameAuth(realName: String, idCard: String) {
        val intent = Intent(this@LoginActivity, RealNameAuthActivity::class.java).apply {
            putExtra("realName", realName)
            putExtra("idCard", idCard)
        }
        // The result comes back through onActivityResult.
        startActivityForResult(intent, 17)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code. The model is marked as having a
        // gathered face (isGatherFace = 1) before it is stored.
        if (resultCode == 17) {
            // 实名认证完毕
            userInfoModel?.let {
                it.isGatherFace = 1
                UserManager.setUser(this@LoginActivity, it)
            }
            Toast.makeText(this@LoginActivity, getText(R.string.login_success), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private
    fun faceLogin(model: UserModel.UserInfoModel) {
        // On a true result, the user is stored, the screen finishes and LOGIN_ACTION is broadcast;
        // on false, nothing is stored and the screen stays open.
        FaceKit.login(this) { result ->
            if (result) {
                UserManager.setUser(this@LoginActivity, model)
                this@LoginActivity.finish()
                sendBroadcast(Intent("LOGIN_ACTION"))
            } else {
                // The replacement lambda looks up the user id from UserManager each time it runs,
                // instead of capturing a fixed id.
                Network.networkConfig.defaultArgs = {
                    var userId = UserManager.getUserId(this)
                    hashMapOf("user_id" to userId,
                        "userId" to userId,
                        "webPlatformId" to GlobalCache.getInstance().platformId.toString()
                    )
                }
            }
        }
    }

    /**
     * 使用使用人脸时候,需要判断是否采集过人脸, 如果没有采集过,跳到实名认证界面
     */
    private
    fun completeLogin() {
        // Does nothing when no model has been saved.
        userInfoModel?.let { userInfoModel ->
            if (preferenceUtils.isEnableVerifyFace()) {
                // 服务器设置要开启人脸验证
                when (userInfoModel.isGatherFace) {
                    // Any isGatherFace value other than 0 or 1 matches no branch, so the screen
                    // stays open and no user is stored.
                    0 -> {
                        // 无采集人脸信息,跳到实名认证界面
                        goToRealNameAuth(userInfoModel.realName, userInfoModel.idCard.orEmpty())
                    }
                    1 -> {
                        // Face login runs only when both the server-side flag and this local flag
                        // are enabled.
                        if (preferenceUtils.isEnableLoginVerifyFace()) {
                            // 本地也开启
                            faceLogin(userInfoModel)
                        } else {
                            // 直接登录
                            Toast.makeText(this@LoginActivity, getText(R.string.login_success), Toast.LENGTH_SHORT).show()
                            UserManager.setUser(this@LoginActivity, userInfoModel)
                            sendBroadcast(Intent("LOGIN_ACTION"))
                            finish()
                        }
                    }

                }
            } else {
                // 不开启人脸验证
                Toast.makeText(this@LoginActivity, getText(R.string.login_success), Toast.LENGTH_SHORT).show()
                UserManager.setUser(this@LoginActivity, userInfoModel)
                sendBroadcast(Intent("LOGIN_ACTION"))
                finish()
            }
        }
    }

    /**
     * 访问服务器登录,成功则执行[completeLogin]
     */
    private
    fun requestLogin(login_name: String, password: String) {
        progressbar_login.visibility = View.VISIBLE
        // Blocks repeat clicks while the request is pending; each of the three callbacks makes the
        // button clickable again.
        sign_in_button.isClickable = false
        ApiUser.signIn("", login_name, password, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {

            override fun onSuccess(model: UserModel.UserInfoModel) {
                progressbar_login.visibility = View.GONE
                sign_in_button.isClickable = true
                userInfoModel = model
                // Falls back to an empty string when the model has no id.
                var userId = userInfoModel?.id ?: ""
                // The lambda captures this userId, but reads the platform id from GlobalCache each
                // time it is invoked.
                Network.networkConfig.defaultArgs = {
                    hashMapOf("user_id" to userId,
                        "userId" to userId,
                        "webPlatformId" to GlobalCache.getInstance().platformId.toString()
                    )
                }
                // Must run after userInfoModel is assigned, because completeLogin reads that
                // field.
                completeLogin()
            }

            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "onFailure: $status $message")
                progressbar_login.visibility = View.GONE
                sign_in_button.isClickable = true
                ToastUtils.showToast(this@LoginActivity, message)
            }

            // Same handling as onFailure, but without a status code.
            override fun onError(message: String) {
                Log.d(TAG, "onFailure: $message")
                progressbar_login.visibility = View.GONE
                sign_in_button.isClickable = true
                ToastUtils.showToast(this@LoginActivity, message)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with the page-end calls in onPause, so each visible period is counted once.
        MobclickAgent.onPageStart("登录页") //统计页面
        RXAnalyties.onResume(this@LoginActivity, "登录页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("登录页")
        RXAnalyties.onPuase(this@LoginActivity, "登录页")

    }

}
