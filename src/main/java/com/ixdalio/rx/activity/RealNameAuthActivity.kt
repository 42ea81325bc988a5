/*
 * Collects a name and an ID number, optionally prefilled from the intent, checks them and passes
 * them to FaceKit.realNameAuth. Two text watchers copy the trimmed field contents into name and
 * idCard on every change, and goToFacePick reads only those fields, not the views. When the auth
 * check succeeds, the screen sets result code 17 and closes.
 */
package com.ixdalio.rx.activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.face.FaceKit
import kotlinx.android.synthetic.main.activity_real_name_auth.*
import org.jetbrains.anko.backgroundColor

class RealNameAuthActivity : BaseActivity() {

    /**
     * Kept in step with the inputs by the watchers; both start empty, so an untouched field fails
     * validation.
     */
    private var name: String = ""
    private var idCard: String = ""

    override fun initTitleBar() {
    }

    override fun initData() {
        commonTitleTv?.text = getText(R.string.real_name_auth)
        val window = window
        val decorView = window.decorView
        decorView.backgroundColor = ContextCompat.getColor(this, R.color.background)
        // The watchers are installed before the prefill below, so setText with the intent values
        // also fills name and idCard. In the other order the prefilled text would not reach them,
        // and validation would report empty fields.
        initRealNameWatcher()
        initIdWatcher()
        realNameNextButton.setOnClickListener { goToFacePick() }
        val realName = intent.getStringExtra("realName")
        val idCard = intent.getStringExtra("idCard")
        if (!realName.isNullOrEmpty() && !idCard.isNullOrEmpty()) {
            // The local realName shadows the view, hence this.realName. The hint shows only when
            // both extras are non-empty.
            this.realName.setText(realName)
            realNameId.setText(idCard)
            realNameAutoFillHit.visibility = View.VISIBLE
        }
    }

    override fun initSubView() {
    }

    private fun initRealNameWatcher() {
        realName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                name = s.toString().trim()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun initIdWatcher() {
        realNameId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                idCard = s.toString().trim()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun goToFacePick() {
        var toast: Toast
        if (name.isEmpty()) {
            toast = Toast.makeText(this, getText(R.string.please_fill_name), Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        if (idCard.isEmpty()) {
            toast = Toast.makeText(this, getText(R.string.please_fill_id), Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        // The checks run in order: name present, ID present, ID length; each failure shows one
        // toast and stops. A 17-character ID is rejected here, while one of 18 or more passes.
        if (idCard.length < 18) {
            toast = Toast.makeText(this, getText(R.string.please_input_right_id_card), Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        Log.d(RealNameAuthActivity::class.simpleName, "submitting real-name auth")
        FaceKit.realNameAuth(this, name, idCard) {
            // A false result does nothing in this callback, leaving the user on the screen.
            if (it) {
                toast = Toast.makeText(this, getText(R.string.auth_success), Toast.LENGTH_SHORT)
                toast.show()
                setResult(17)
                this.finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_real_name_auth
    }
}
