/*
 * Runs a two-step phone verification screen: the user requests a picture code, types it to get an
 * SMS code, and then submits the SMS code before moving on to password reset. Text watchers copy
 * the trimmed contents of the three input fields into fields that the click handlers read. Network
 * work goes through VerifyController, which calls back through the VerifyView methods to show the
 * picture, messages or SMS confirmation. A 60-second countdown locks the SMS button after each
 * send, and it is cancelled when the activity is destroyed.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.controller.VerifyController
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.view.VerifyView

import kotlinx.android.synthetic.main.activity_verify.*

class VerifyActivity: BaseActivity(), VerifyView, View.OnClickListener {

    // Built with this activity as its view, so controller results arrive through the VerifyView
    // overrides below.
    var controller: VerifyController = VerifyController(this)

    // The phone, picture code and SMS code fields are written only by the text watchers, always
    // trimmed; they stay empty until the user types.
    private var phone = ""

    private var pictureVerificationCode = ""

    private var textVerificationCode = ""

    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int = R.layout.activity_verify

    // The watchers and the timer are set up before the click listeners are attached, so each
    // button press sees current field values and a timer that is ready.
    override fun initData() {
        commonTitleTv?.text = getText(R.string.get_verification_code)
        initPhoneWatcher()
        initPictureVerificationCodeWatcher()
        initVerificationCodeWatcher()
        initCountDownTimer()


        verifyPictureCodeButton.setOnClickListener(this)
        getVerifyVerificationCodeButton.setOnClickListener(this)
        verifyNextButton.setOnClickListener(this)
    }

    override fun initSubView() {

    }

    override fun initTitleBar() {

    }

    private fun initPhoneWatcher() {
        verifyPhone.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                phone = s.toString().trim()
                // This runs after every edit, so each edit that leaves a valid mobile number
                // requests a new picture code; once the number is complete, a further edit that
                // keeps it valid requests another one.
                if (Tool.isMobileNumber(phone)) {
                    controller.requestPictureVerificationCode(phone,RxApplication.getTokenId())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun initPictureVerificationCodeWatcher() {
        verifyPictureCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                pictureVerificationCode = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun initVerificationCodeWatcher() {
        verifyVerificationCode.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                textVerificationCode = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    // Shows the picture-code row, moves focus to its input and displays the image returned by the
    // controller.
    override fun displayPictureVVerification(bitmap: Bitmap) {
        verifyPictureCodeLayout.visibility = View.VISIBLE
        verifyPictureCode.requestFocus()
        verifyPictureCodeImageView.setImageBitmap(bitmap)
    }

    override fun displayMessage(msg: String) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
    }

    // The received code is not shown or stored; the user only gets a toast saying that the SMS was
    // sent.
    override fun setVerificationCode(code: String) {
        var toast = Toast.makeText(this,R.string.have_send_sms,Toast.LENGTH_SHORT)
        toast.show()
    }

    private fun goToResetPass() {
        var intent = Intent(this, ResetPassActivity::class.java)
        // ResetPassActivity receives the verified phone under the "PHONE" extra, and finish()
        // keeps Back from returning to this screen.
        intent.putExtra("PHONE", phone)
        startActivity(intent)
        finish()
    }

    private fun checkTextVerificationCode() {
        // Server failure and transport error show the same error toast and leave the user here to
        // try again; only success moves on.
        controller.requestCheckVerificationCode(phone, textVerificationCode,object : Network.OnResponseBaseListener {
            override fun onSuccess() {
                var toast = Toast.makeText(this@VerifyActivity,R.string.right_verification,Toast.LENGTH_SHORT)
                toast.show()
                goToResetPass()
            }

            override fun onFailure(status: Int, message: String) {
                var toast = Toast.makeText(this@VerifyActivity,R.string.error_verification,Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onError(message: String) {
                var toast = Toast.makeText(this@VerifyActivity,R.string.error_verification,Toast.LENGTH_SHORT)
                toast.show()
            }

        })
    }

    private fun initCountDownTimer() {
        // Counts 60 seconds in 1-second ticks; onFinish restores the label and makes the button
        // clickable again.
        countDownTimer = object: CountDownTimer(60000,1000) {
            override fun onFinish() {
                getVerifyVerificationCodeButton.isClickable = true
                getVerifyVerificationCodeButton.text = getText(R.string.get_verification_code)

            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, truncated by integer division: 59 400 ms left shows "59 s".
                getVerifyVerificationCodeButton.text = "${millisUntilFinished/1000} s"
            }
        }
    }

    private fun startCountDown() {
        getVerifyVerificationCodeButton.isClickable = false
        // Cancelling first means a restart always begins again from 60 s and never runs a second
        // countdown alongside the first.
        countDownTimer?.apply {
            cancel()
            start()
        }
    }

    private fun cancelCountDown() {
        getVerifyVerificationCodeButton.isClickable = true
        countDownTimer?.cancel()
    }

    override fun onClick(v: View?) {
        v?.apply {
            when (id) {
                com.ixdalio.app.zyjnts.hebei.R.id.verifyPictureCodeButton -> {
                    // This path checks only that the phone has 11 characters, unlike the
                    // Tool.isMobileNumber check used by the watcher and by the SMS button.
                    if (phone.isNotEmpty()
                        && phone.length == 11)
                        controller.requestPictureVerificationCode(phone,RxApplication.getTokenId())
                    else {
                        var toast = Toast.makeText(this@VerifyActivity, R.string.please_fill_phone, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                com.ixdalio.app.zyjnts.hebei.R.id.getVerifyVerificationCodeButton -> {
                    // The countdown starts only after the phone and picture code pass their
                    // checks, when the SMS request is sent.
                    if (Tool.isMobileNumber(phone)) {
                        if (pictureVerificationCode.isNotEmpty()) {
                            startCountDown()
                            controller.requestVerificationCode(phone,pictureVerificationCode)
                        } else {
                            var toast = Toast.makeText(this@VerifyActivity, R.string.please_fill_picture_verification, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    } else {
                        var toast = Toast.makeText(this@VerifyActivity, R.string.user_change_right_mobile, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                com.ixdalio.app.zyjnts.hebei.R.id.verifyNextButton -> {
                    if (textVerificationCode.isNotEmpty()) {
                        // 验证短信验证码
                        checkTextVerificationCode()
                    } else {
                        var toast = Toast.makeText(this@VerifyActivity, R.string.please_fill_verification, Toast.LENGTH_SHORT)
                        toast.show()
                    }

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its ticks do not keep updating the button after the activity is gone.
        cancelCountDown()
    }
}
