/*
 * Dialog fragment that offers login, registration or closing. The first two start LoginActivity or
 * RegisterActivity and then dismiss. Its window sits at the bottom with a transparent background.
 * show first schedules removal of this fragment from the manager, then shows it, and prints any
 * exception instead of throwing it.
 */
package com.ixdalio.rx.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.LoginActivity
import com.ixdalio.rx.activity.RegisterActivity

/**
 * 用户登录注册的弹窗
 */
class LoginPopMenuNew : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the no-title Holo light
        // theme to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.login_popup_window, container, false)
        val loginTv = view.findViewById<TextView>(R.id.need_login)
        loginTv.setOnClickListener {
            startActivity(Intent(activity, LoginActivity::class.java))
            dismiss()
        }
        val registerTv = view.findViewById<TextView>(R.id.need_register)
        registerTv.setOnClickListener {
            startActivity(Intent(activity, RegisterActivity::class.java))
            dismiss()
        }

        val closeBtn = view.findViewById<Button>(R.id.close_btn)
        closeBtn.setOnClickListener {
            dismiss()
        }
        // Gravity is written into the window's attribute object. When dialog is null, the safe
        // calls skip both this step and the background step.
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.BOTTOM
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // commitAllowingStateLoss lets the removal go through even after state is saved. If
            // either step throws, the trace is printed and the dialog is not shown.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(): LoginPopMenuNew {
            return LoginPopMenuNew()
        }
    }
}
