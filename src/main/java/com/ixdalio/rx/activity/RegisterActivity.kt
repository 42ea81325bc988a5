/*
 * Runs the phone-number sign-up screen: it validates the form, fetches an image code and an SMS
 * code, and submits the registration. Typing a valid mobile number shows the image-code row and
 * loads a captcha image. That image code is needed before an SMS code can be requested. The SMS
 * button then counts down through `runnable` on `handler`, sharing the `time` counter with the SMS
 * failure callbacks that stop and reset it. After a successful sign-up the result is kept in
 * `userInfoModel`, and the screen then goes either to real-name/face verification or to the tags
 * screen. If it goes to face verification, `onResume` later saves the user once the authorization
 * flag is set.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.ixdalio.qx.R
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.PlatformId
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList

class RegisterActivity : BaseActivity() {
    private var platformIdList: ArrayList<PlatformId>? = null
    private var preferenceUtils: PreferenceUtils? = null
    /**
     * Holds the sign-up result between `requestRegister` and the return from face authorization,
     * when `onResume` stores it through `UserManager` and closes the screen; it stays null until a
     * sign-up succeeds.
     */
    var userInfoModel: UserInfoModel? = null

    /**
     * `preferenceUtils` is assigned in `initData` before `setupClick` installs any listener, and
     * nothing shown clears it, so this is true by the time a sign-up can succeed.
     */
    private fun isPreferenceUtilsInit(): Boolean {
        return preferenceUtils != null
    }

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initTitleBar() {

    }

    /**
     * Seconds left on the SMS button; 60 is both the start value and the value restored whenever
     * the countdown ends or an SMS request fails.
     */
    internal var time = 60
    internal var handler = Handler()

    // Counts the SMS code button down once per second, then re-enables it
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            // Each tick decrements before displaying, so the first tick shows 59 and the sixtieth
            // shows 0; the tick after that re-enables the button, roughly 60 seconds after the
            // tap.
            if (time > 0) {
                time--
                runOnUiThread {
                    findViewById<TextView>(R.id.get_sns_code).isEnabled = false
                    findViewById<TextView>(R.id.get_sns_code).text = "${time}秒"
                }
                // Re-posting itself is what keeps the countdown going;
                // `handler.removeCallbacks(runnable)` in the SMS failure paths is the only shown
                // way to stop it early.
                handler.postDelayed(this, 1000)
            } else {
                runOnUiThread {
                    findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                    findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                }
                // Resetting here lets the next tap on the SMS button start a fresh 60-second
                // countdown.
                time = 60
            }
        }
    }

    companion object {
        private const val TAG = "RegisterActivity"
        private val TYPE = "register"
    }

    override fun initSubView() {

    }

    override fun initData() {
        commonTitleTv?.text = "注册"
        findViewById<CheckBox>(R.id.checkbox).isChecked = true
        findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
        findViewById<EditText>(R.id.phone_num).addTextChangedListener(object : TextWatcher {
            // Hiding the image-code row on every edit means it stays visible only while
            // `onTextChanged` still sees a valid mobile number.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                findViewById<LinearLayout>(R.id.image_code_layout).setVisibility(View.GONE)
                findViewById<View>(R.id.line).setVisibility(View.GONE)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit that leaves a valid number requests a new captcha, e.g. typing the
                // final digit of a number fetches one, and so does any later edit that still
                // leaves a valid number.
                if (Tool.isMobileNumber(s.toString())) {
                    findViewById<LinearLayout>(R.id.image_code_layout).setVisibility(View.VISIBLE)
                    findViewById<View>(R.id.line).setVisibility(View.VISIBLE)
                    val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                    val token = RxApplication.getTokenId()
                    requestImageCode(phone, token)
                    findViewById<EditText>(R.id.image_code).requestFocus()
                } else {
                    findViewById<LinearLayout>(R.id.image_code_layout).setVisibility(View.GONE)
                    findViewById<View>(R.id.line).setVisibility(View.GONE)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        preferenceUtils = PreferenceUtils(this)

        setupClick()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("注册页") //统计页面
        RXAnalyties.onResume(this, "注册页")
        // The flag is cleared before use so a later resume does not save the user a second time;
        // if no sign-up result is held, nothing is saved and the screen stays open.
        if (FaceAuthorizeActivity.is_authorized) {
            FaceAuthorizeActivity.is_authorized = false
            userInfoModel?.let {
                ToastUtils.showToast(context, "注册成功")
                UserManager.setUser(context, it)
                finish()
            }
        } else {
            // The lambda reads the stored user id each time it is invoked, rather than capturing a
            // value now.
            Network.getNetworkConfig().defaultArgs = {
                val userId = UserManager.getUserId(this)
                hashMapOf("user_id" to userId, "userId" to userId, "webPlatformId" to GlobalCache.getInstance().platformId.toString())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("注册页")
        RXAnalyties.onPuase(this, "注册页")
    }

    private fun setupClick() {

        // 注册
        findViewById<TextView>(R.id.register).setOnClickListener { it ->
            RXAnalyties.onEvent(this, it, "REGISTER")

            val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            val snsCode = findViewById<EditText>(R.id.sns_code).text.toString().trim { it <= ' ' }
            val password = findViewById<EditText>(R.id.password).text.toString().trim { it <= ' ' }
            val nickName = findViewById<EditText>(R.id.nick_name).text.toString().trim { it <= ' ' }
            // 安全码
            val identityCode = findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }

            // Checks run in a fixed order and stop at the first failure, so only one field shows
            // an error and takes focus per tap.
            if (phone.isBlank()) {
                findViewById<EditText>(R.id.phone_num).setError(getString(R.string.forgot_username_null_tip))
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return@setOnClickListener
            }

            if (!Tool.isMobileNumber(phone)) {
                findViewById<EditText>(R.id.phone_num).setError(getString(R.string.user_change_right_mobile))
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return@setOnClickListener
            }

            if (identityCode.isBlank()) {
                findViewById<EditText>(R.id.image_code).setError("输入右侧计算结果")
                findViewById<EditText>(R.id.image_code).requestFocus()
                return@setOnClickListener
            }

            if (password.isBlank()) {
                findViewById<EditText>(R.id.password).setError(getString(R.string.forgot_password_null_tip))
                findViewById<EditText>(R.id.password).requestFocus()
                return@setOnClickListener
            }

            // Length is measured after trimming, so surrounding spaces do not count toward the
            // 6-character minimum.
            if (password.length < 6) {
                findViewById<EditText>(R.id.password).setError(getString(R.string.forgot_password_too_short))
                findViewById<EditText>(R.id.password).requestFocus()
                return@setOnClickListener
            }

            if (snsCode.isBlank()) {
                findViewById<EditText>(R.id.sns_code).setError(getString(R.string.forgot_sns_code_null_tip))
                findViewById<EditText>(R.id.sns_code).requestFocus()
                return@setOnClickListener
            }

            if (nickName.isBlank()) {
                findViewById<EditText>(R.id.nick_name).setError(getString(R.string.forgot_nick_name_null_tip))
                findViewById<EditText>(R.id.nick_name).requestFocus()
                return@setOnClickListener
            }

            // A nickname is rejected when `Tool.isStringlegal` returns true.
            if (Tool.isStringlegal(nickName)) {
                findViewById<EditText>(R.id.nick_name).setError(getString(R.string.forgot_username_ilegel_tip))
                findViewById<EditText>(R.id.nick_name).requestFocus()
                return@setOnClickListener
            }

            // Names of exactly 10 characters pass; 11 or more are rejected.
            if (nickName.length > 10) {
                findViewById<EditText>(R.id.nick_name).setError(getString(R.string.login_nickname_less_than_10))
                findViewById<EditText>(R.id.nick_name).requestFocus()
                return@setOnClickListener
            }
            // The keyboard is hidden before the agreement check, so it closes even if only the
            // toast is shown.
            hideSoftInput()
            if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                requestRegister(phone, password, snsCode, nickName)
            } else {
                ToastUtils.showToast(context, "请阅读注册协议")
            }

        }

        // 获取验证码
        findViewById<TextView>(R.id.get_sns_code).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }

            if (phone.isBlank()) {
                findViewById<EditText>(R.id.phone_num).setError(getString(R.string.forgot_username_null_tip))
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return@setOnClickListener
            }

            if (!Tool.isMobileNumber(phone)) {
                findViewById<EditText>(R.id.phone_num).setError(getString(R.string.user_change_right_mobile))
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return@setOnClickListener
            }

            val identityCode = findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }

            // An SMS code cannot be requested without the image code, which is sent along with the
            // phone number.
            if (identityCode.isBlank()) {
                findViewById<EditText>(R.id.image_code).setError(getString(R.string.identityCode))
                findViewById<EditText>(R.id.image_code).requestFocus()
                return@setOnClickListener
            }

            requestSnsCode(phone, identityCode)
            // The countdown starts as soon as the request is sent, not when it succeeds; the
            // failure callbacks in `requestSnsCode` undo it.
            handler.post(runnable)
            findViewById<EditText>(R.id.sns_code).requestFocus()
        }

        // Manual refresh uses whatever is in the phone field without validating it first.
        findViewById<ImageView>(R.id.refresh_image_code).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            val token = RxApplication.getTokenId()
            requestImageCode(phone, token)
        }

        findViewById<TextView>(R.id.procotol_text1).setOnClickListener {
            var intent = Intent(context, ProcotolActivity::class.java)
            intent.putExtra("ProtocolType", 9991)
            context.startActivity(intent)
        }
    }

    override fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the focused view's window token; if no view has focus, the keyboard is left as it
        // is.
        val view = currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun goToRealNameAuth() {
        val intent = Intent(this, RealNameAuthActivity::class.java)
        startActivity(intent)
        // Finishing here removes the registration screen from the back stack once verification
        // starts.
        finish()
    }

    private fun requestRegister(loginName: String, password: String, snsCode: String, name: String) {
        findViewById<View>(R.id.progressbar).setVisibility(View.VISIBLE)
        // Disabling clicks blocks a second submission while the sign-up call is in flight; every
        // callback path turns it back on.
        findViewById<TextView>(R.id.register).isClickable = false
        ApiUser.signUp(loginName, name, password, snsCode, object: Network.OnResponseModelListener<UserInfoModel> {
            override fun onSuccess(model: UserInfoModel?) {
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                findViewById<TextView>(R.id.register).isClickable = true
                userInfoModel = model
                // Falls back to an empty string when the result or its id is null, so the default
                // args always carry the three keys.
                val uid= userInfoModel?.id?:""
                // Unlike `onResume`, this lambda captures the new account's id once, so requests
                // use it even before the user is saved through `UserManager`.
                Network.getNetworkConfig().defaultArgs = {
                    hashMapOf(
                            "user_id" to uid,
                            "userId" to uid,
                            "webPlatformId" to GlobalCache.getInstance().platformId.toString())
                }
                if (isPreferenceUtilsInit()) {
                    // The platform id is saved before branching, so both the verification path and
                    // the tags path have it stored.
                    preferenceUtils!!.savePlatformId(GlobalCache.getInstance().platformId)
                    // When face verification is enabled, the tags screen is skipped; the user is
                    // only stored later in `onResume`, after authorization sets its flag.
                    if (preferenceUtils!!.isEnableVerifyFace()) {
                        goToRealNameAuth()
                    } else {
                        Toast.makeText(this@RegisterActivity, R.string.register_success, Toast.LENGTH_SHORT).show()
                        // The login name is passed on as the `login_name` extra for the tags
                        // screen.
                        startActivity(Intent(this@RegisterActivity, TagsActivity::class.java).putExtra("login_name", loginName))
                        finish()
                    }
                }
            }
            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "onFailure: $status $message")
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                findViewById<TextView>(R.id.register).isClickable = true
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                Log.d(TAG, "onError: $message")
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                findViewById<TextView>(R.id.register).isClickable = true
                ToastUtils.showToast(context, message)
            }
        })
    }

    private fun requestSnsCode(loginName: String, identityCode: String) {
        findViewById<View>(R.id.progressbar).setVisibility(View.VISIBLE)
        ApiApp.smsCode(loginName, identityCode, TYPE, object: Network.OnResponseStringListener  {
            override fun onSuccess(text: String) {
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                var text = if (text.isEmpty()) "" else text
                ToastUtils.showToast(context, "获取验证成功" + text)
                val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                val token = RxApplication.getTokenId()
                // A successful SMS request also reloads the captcha, so a new image replaces the
                // one just used.
                requestImageCode(phone, token)
            }

            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "onFailure: $status $message")
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                // Stops the countdown started by the click handler, and restores the button label,
                // enabled state and counter so the user can retry at once.
                handler.removeCallbacks(runnable)
                findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                Log.d(TAG, "onError: $message")
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                handler.removeCallbacks(runnable)
                findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }
        })
    }

    /**
     * `token` is not sent; it is only used to clean the returned image data. The progress bar is
     * hidden on all three outcomes.
     */
    fun requestImageCode(loginName: String, token: String) {
        findViewById<View>(R.id.progressbar).setVisibility(View.VISIBLE)
        ApiApp.imageCode(loginName, "register", object: Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onSuccess(model: ImageCodeModel.VCode?) {
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                model?. let {
                    // The image data arrives with the token mixed in; strip it before decoding
                    val base64ImageData = it.code.replace(token, "")
                    // Flag 0 is `Base64.DEFAULT`. If the bytes are not a valid image,
                    // `decodeByteArray` returns null and the image view is cleared.
                    val decodedBytes = Base64.decode(base64ImageData, 0)
                    val decodedBitma = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                    findViewById<ImageView>(R.id.image).setImageBitmap(decodedBitma)
                }
            }

            // On failure or error the previous captcha image stays on screen, and only the message
            // is shown.
            override fun onFailure(status: Int, message: String) {
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                findViewById<View>(R.id.progressbar).setVisibility(View.GONE)
                ToastUtils.showToast(context, message)
            }
        })
    }
}
