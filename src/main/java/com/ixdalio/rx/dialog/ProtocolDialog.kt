/*
 * Shows a centered consent dialog that an outside touch cannot close. Its message has two tappable
 * spans that open ProcotolActivity with different ProtocolType extras. Cancel only shows a toast
 * and leaves the dialog open. Agree dismisses the dialog, saves the consent flag and the value
 * 1016 through PreferenceUtils, and then calls the optional listener. All view wiring happens in
 * showDialog, so nothing appears until that is called after construction.
 */
package com.ixdalio.rx.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.ProcotolActivity
import com.ixdalio.rx.utils.PreferenceUtils

/**
 *隐私政策对话框
 */
class ProtocolDialog(context: Context, private var listener: ProtocolClickListener?) : Dialog(context) {
    /**
     * The content view is set here so that findViewById in showDialog can find the layout's views.
     */
    init {
        setContentView(R.layout.dialog_protocol_layout)
        setCanceledOnTouchOutside(false)
    }

    fun showDialog() {
        val message =
            "请您务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向您提供网络服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在\"设置\"中查看、变更 、删除个人信息并管理您的授权。\n" +
                    "您可阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击\"同意\"开始接受我们的服务。"
        val sp = SpannableString(message)
        val clickServerProtocolSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    Intent(
                        context,
                        ProcotolActivity::class.java
                    ).putExtra("ProtocolType", 9992)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Overriding without calling super sets only the colour and leaves out the default
                // link underline.
                ds.color = Color.parseColor("#9903cca9")
            }
        }
        val clickPrivacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    Intent(
                        context,
                        ProcotolActivity::class.java
                    ).putExtra("ProtocolType", 9993)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#9903cca9")
            }
        }
        // Each span runs from the opening 《 of its title up to the text that follows, so the
        // closing 》 is included. Each marker occurs only once in the message, so indexOf finds the
        // right place.
        sp.setSpan(
            clickServerProtocolSpan,
            message.indexOf("《服", 0, false),
            message.indexOf("和《", 0, false),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            clickPrivacySpan,
            message.indexOf("《隐", 0, false),
            message.indexOf("了解详细", 0, false),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // All setup and the show() call run only when the dialog has a window; otherwise
        // showDialog does nothing.
        window?.let { mWindow ->
            mWindow.setBackgroundDrawableResource(android.R.color.transparent)
            val params: WindowManager.LayoutParams = mWindow.attributes
            params.gravity = Gravity.CENTER
            mWindow.attributes = params
            // LinkMovementMethod lets taps reach the ClickableSpans; without it the spans would
            // only be coloured.
            findViewById<TextView>(R.id.message_tv).movementMethod =
                LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.message_tv).text = sp
            // Cancel never dismisses the dialog, so agreeing is the only button that closes it.
            findViewById<Button>(R.id.cancel_button).setOnClickListener {
                Toast.makeText(
                    mWindow.context,
                    "同意协议后方可使用我们的服务",
                    Toast.LENGTH_LONG
                ).show()
            }
            // The order is dismiss, then the two saved preferences, then the listener callback
            // last.
            findViewById<Button>(R.id.positive_button).setOnClickListener {
                dismiss()
                PreferenceUtils(mWindow.context).saveProtocol(true)
                PreferenceUtils(mWindow.context).saveLastVersion(1016)
                listener?.protocolClick()
            }
            show()
        }

    }

}
