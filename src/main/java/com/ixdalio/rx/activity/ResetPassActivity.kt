/*
 * Lets the user set a new password for the phone number passed in the intent. A text watcher keeps
 * newPass in step with the input. The confirm button's click checks its length and only then calls
 * ResetPassController.resetPassword, whose listener shows a toast and closes the screen on
 * success.
 */
package com.ixdalio.rx.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.controller.ResetPassController
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.view.ResetPassView
import kotlinx.android.synthetic.main.activity_reset_pass.*

class ResetPassActivity : BaseActivity(), ResetPassView, View.OnClickListener {

    private lateinit var phone: String
    // Created with this activity, which implements ResetPassView.
    private val controller = ResetPassController(this)
    private var newPass: String = ""
    override fun initTitleBar() {
    }

    override fun initData() {
        commonTitleTv?.text = getText(R.string.reset_password)
        initPhone()
        initNewPasswordWatcher()
        resetPassNewConfirmButton.setOnClickListener(this)
    }

    override fun initSubView() {
    }

    private fun initPhone() {
        // A missing PHONE extra becomes an empty string, so the lateinit field is set even without
        // the extra.
        phone = intent.getStringExtra("PHONE") ?: ""
    }

    private fun initNewPasswordWatcher() {
        resetPassNew.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so leading and trailing spaces do not count toward the length check.
                newPass = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun resetPassword() {
        controller.resetPassword(newPass, phone, object : Network.OnResponseBaseListener {
            override fun onSuccess() {
                var toast = Toast.makeText(this@ResetPassActivity, R.string.modify_success, Toast.LENGTH_SHORT)
                toast.show()
                finish()
            }

            // Failure and error both show the same message and keep the screen open for another
            // try.
            override fun onFailure(status: Int, message: String) {
                var toast = Toast.makeText(this@ResetPassActivity, R.string.modify_failed, Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onError(message: String) {
                var toast = Toast.makeText(this@ResetPassActivity, R.string.modify_failed, Toast.LENGTH_SHORT)
                toast.show()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_pass
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.ixdalio.app.zyjnts.hebei.R.id.resetPassNewConfirmButton -> {
                // The length is that of the trimmed text: "abc1234" (7 characters) shows the
                // prompt and sends nothing, while "abcd1234" (8 characters) goes through.
                if (newPass.length < 8) {
                    var toast = Toast.makeText(this, R.string.please_input_new_pass, Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                resetPassword()
            }
        }
    }


}
