/*
 * Lets the signed-in user replace the account's mobile number in three steps: a valid number loads
 * an image code, the number plus the typed image code requests an SMS code, and the SMS code
 * submits the change. initData prefills the number and wires the listeners, and onClick validates
 * fields and dispatches to requestSnsCode, requestImageCode or changeMobile. Each request shows
 * the shared progress bar and reports errors by toast. The handler and runnable share the time
 * counter to run a countdown on the SMS button, which requestSnsCode cancels when sending fails.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager

/**
 * <p>
 * 修改手机号
 */
class MobileChangeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Sent as the purpose value with both the image code and SMS code requests, so both codes are
     * asked for the same operation.
     */
    private val type = "update_mobile"

    /**
     * Left empty; the title text is set in initData instead.
     */
    override fun initTitleBar() {
    }

    override fun initSubView() {
    }

    /**
     * The layout is shared with the binding screen, so initData hides the thank-you tip and
     * relabels the submit button.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_mobile_bind
    }

    /**
     * Seconds left on the SMS button countdown; 60 is both the start value and the value restored
     * whenever the countdown ends or is cancelled.
     */
    internal var time = 60
    /**
     * Created with the activity on the main thread, so posted runnables run there and may touch
     * views.
     */
    internal var handler: Handler = Handler()
    /**
     * Counts down once per second: the first run after a click turns 60 into 59 and shows it, and
     * the run after time reaches 0, about sixty seconds in, restores the label, re-enables the
     * button and resets time. Keeping the button disabled while time is above 0 stops a second
     * click from starting a parallel countdown.
     */
    internal var runnable: Runnable = object : Runnable {

        override fun run() {
            if (time > 0) {
                time--
                (findViewById<View>(R.id.get_sns_code) as TextView).isEnabled = false
                (findViewById<View>(R.id.get_sns_code) as TextView).text = time.toString() + "秒"
                // Reposts itself only while counting; the else branch ends the chain.
                handler.postDelayed(this, 1000)
            } else {
                (findViewById<View>(R.id.get_sns_code) as TextView).text = "获取验证码"
                (findViewById<View>(R.id.get_sns_code) as TextView).isEnabled = true
                time = 60
            }
        }
    }

    override fun initData() {
        (findViewById<View>(R.id.thank_tip) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.bind_mobile) as Button).text = "确定"
        if (null != commonTitleTv) commonTitleTv!!.text = "更改手机号"
        val mobile = UserManager.getMobile(context)

        if (!TextUtils.isEmpty(mobile)) {
            (findViewById<View>(R.id.phone_num) as EditText).setText(mobile)
        }
        // The watcher is attached below, after setText, so it does not fire for the prefilled
        // number; this check shows the image code row and loads its image directly.
        if (Tool.isMobileNumber(mobile)) {
            (findViewById<View>(R.id.image_code_layout) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.line)).visibility = View.VISIBLE
            requestImageCode((findViewById<View>(R.id.phone_num) as EditText).text.toString().trim { it <= ' ' }, RxApplication.getTokenId())
            (findViewById<View>(R.id.image_code_layout) as LinearLayout).requestFocus()
        }

        (findViewById<View>(R.id.phone_num) as EditText).addTextChangedListener(object : TextWatcher {

            // Hides the image code row on every edit; onTextChanged shows it again only if the new
            // text passes Tool.isMobileNumber.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                (findViewById<View>(R.id.image_code_layout) as LinearLayout).visibility = View.GONE
                (findViewById<View>(R.id.line)).visibility = View.GONE
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit that leaves a valid number starts a fresh image code request, so the
                // image follows the number now in the field.
                if (Tool.isMobileNumber(s.toString())) {
                    (findViewById<View>(R.id.image_code_layout) as LinearLayout).visibility = View.VISIBLE
                    (findViewById<View>(R.id.line)).visibility = View.VISIBLE
                    requestImageCode((findViewById<View>(R.id.phone_num) as EditText).text.toString().trim { it <= ' ' }, RxApplication.getTokenId())
                    (findViewById<View>(R.id.image_code_layout) as LinearLayout).requestFocus()
                } else {
                    (findViewById<View>(R.id.image_code_layout) as LinearLayout).visibility = View.GONE
                    (findViewById<View>(R.id.line)).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        (findViewById<View>(R.id.get_sns_code) as TextView).setOnClickListener(this)
        (findViewById<View>(R.id.refresh_image_code) as ImageView).setOnClickListener(this)
        (findViewById<View>(R.id.bind_mobile) as Button).setOnClickListener(this)
    }

    /**
     * Views are matched by identity against the found views; checks run in field order, and the
     * first failing field gets the error and focus, ending the click.
     */
    override fun onClick(v: View) {
        if (v === findViewById<View>(R.id.get_sns_code)) {
            val phone = (findViewById<View>(R.id.phone_num) as EditText).text.toString().trim { it <= ' ' }
            if (phone.isBlank()) {
                (findViewById<View>(R.id.phone_num) as EditText).error = getString(R.string.forgot_username_null_tip)
                (findViewById<View>(R.id.phone_num) as EditText).requestFocus()
                return
            } else if (!Tool.isMobileNumber(phone)) {
                (findViewById<View>(R.id.phone_num) as EditText).error = getString(R.string.user_change_right_mobile)
                (findViewById<View>(R.id.phone_num) as EditText).requestFocus()
                return
            }
            val identityCode = (findViewById<View>(R.id.image_code) as EditText).text.toString().trim { it <= ' ' }
            if (identityCode.isBlank()) {
                (findViewById<View>(R.id.image_code) as EditText).error = getString(R.string.identityCode)
                (findViewById<View>(R.id.image_code) as EditText).requestFocus()
                return
            }
            // The countdown starts as soon as the request is sent, before its result arrives;
            // requestSnsCode's failure callbacks cancel it.
            requestSnsCode(phone, identityCode)
            handler.post(runnable)
            (findViewById<View>(R.id.sns_code) as EditText).requestFocus()
        } else if (v === findViewById<View>(R.id.refresh_image_code)) {
            val phone = (findViewById<View>(R.id.phone_num) as EditText).text.toString().trim { it <= ' ' }
            requestImageCode(phone, RxApplication.getTokenId())
        } else if (v === findViewById<View>(R.id.bind_mobile)) {
            val phone = (findViewById<View>(R.id.phone_num) as EditText).text.toString().trim { it <= ' ' }
            val smsCode = (findViewById<View>(R.id.sns_code) as EditText).text.toString().trim { it <= ' ' }
            // The image code is only checked for being non-blank here; changeMobile receives just
            // the number and the SMS code.
            val identityCode = (findViewById<View>(R.id.image_code) as EditText).text.toString().trim { it <= ' ' }

            if (phone.isBlank()) {
                (findViewById<View>(R.id.phone_num) as EditText).error = getString(R.string.forgot_username_null_tip)
                (findViewById<View>(R.id.phone_num) as EditText).requestFocus()
                return
            } else if (!Tool.isMobileNumber(phone)) {
                (findViewById<View>(R.id.phone_num) as EditText).error = getString(R.string.user_change_right_mobile)
                (findViewById<View>(R.id.phone_num) as EditText).requestFocus()
                return
            } else if (identityCode.isBlank()) {
                (findViewById<View>(R.id.image_code) as EditText).error = "输入右侧计算结果"
                (findViewById<View>(R.id.image_code) as EditText).requestFocus()
                return
            } else if (smsCode.isBlank()) {
                (findViewById<View>(R.id.sns_code) as EditText).error = getString(R.string.forgot_sns_code_null_tip)
                (findViewById<View>(R.id.sns_code) as EditText).requestFocus()
                return
            }
            hideInputkeybord()
            changeMobile(phone, smsCode)
        }
    }


    /**
     * Asks for an SMS code for the number with the typed image code; on success the toast appends
     * the server's text when it is not empty, then a new image code is loaded.
     */
    private fun requestSnsCode(loginName: String, identityCode: String) {
        (findViewById<View>(R.id.progressbar) as View).visibility = View.VISIBLE
        ApiApp.smsCode(loginName, identityCode, type, object : Network.OnResponseStringListener {
            override fun onSuccess(s: String) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                ToastUtils.showToast(context, "获取验证成功" + if (TextUtils.isEmpty(s)) "" else s)
                // A successful send replaces the image code, so a later SMS request needs the
                // answer to the new image.
                requestImageCode((findViewById<View>(R.id.phone_num) as EditText).text.toString().trim { it <= ' ' }, RxApplication.getTokenId())
            }

            override fun onFailure(status: Int, message: String) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                // Stops the pending countdown tick and restores the button by hand, as the
                // runnable does when time reaches 0, so the user can retry at once.
                handler.removeCallbacks(runnable)
                (findViewById<View>(R.id.get_sns_code) as TextView).text = "获取验证码"
                (findViewById<View>(R.id.get_sns_code) as TextView).isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                handler.removeCallbacks(runnable)
                (findViewById<View>(R.id.get_sns_code) as TextView).text = "获取验证码"
                (findViewById<View>(R.id.get_sns_code) as TextView).isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }
        })
    }

    /**
     * Loads the image code for the number and shows it in the image view; the token is only used
     * to clean the returned code text before decoding.
     */
    fun requestImageCode(loginName: String, token: String) {
        (findViewById<View>(R.id.progressbar) as View).visibility = View.VISIBLE
        ApiApp.imageCode(loginName, type, object : Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onSuccess(vCode: ImageCodeModel.VCode?) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                // A null model only hides the progress bar and keeps the current image.
                if (null == vCode) return
                val base = vCode.code
                // Every occurrence of the token is removed from the code string, and the rest is
                // decoded as standard Base64 into image bytes.
                val data: ByteArray = Base64.decode(base!!.replace(token, ""), Base64.DEFAULT)
                // decodeByteArray returns null for bytes it cannot read, and a null bitmap clears
                // the image view.
                val bitmap: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)
                (findViewById<View>(R.id.image) as ImageView).setImageBitmap(bitmap)
            }

            override fun onFailure(status: Int, message: String) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                ToastUtils.showToast(context, message)
            }
        })
    }

    /**
     * Submits the new number with the SMS code under the stored login name; an empty login name
     * stops with a toast before any request.
     */
    private fun changeMobile(mobile: String, smsCode: String) {
        val loginName = UserManager.getLoginName(context)
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showToast(context, "用户名不能为空")
            return
        }
        (findViewById<View>(R.id.progressbar) as View).visibility = View.VISIBLE
        ApiUser.updateMobile(loginName, mobile, smsCode, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(user: UserModel.UserInfoModel?) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                // The stored user is replaced only when the server returns one, but the screen
                // closes on any success.
                if (null != user) UserManager.setUser(context!!, user)
                ToastUtils.showToast(context, "手机号码更新成功！")
                finish()
            }

            override fun onFailure(status: Int, message: String) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                (findViewById<View>(R.id.progressbar) as View).visibility = View.GONE
                ToastUtils.showToast(context, message)
            }
        })
    }

    /**
     * Closes the soft keyboard for the focused view before submitting; when nothing has focus the
     * window token passed is null.
     */
    private fun hideInputkeybord() {
        //隐藏输入法
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
