/*
 * Shows the mobile-binding success screen. When more than one stored account is found, it replaces
 * the layout's tip with a notice that several accounts share this phone number, and it explains
 * how to switch accounts.
 */
package com.ixdalio.rx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixdalio.qx.R
import com.ixdalio.rx.utils.UserManager

class BindMobileSuccessFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bind_mobile_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context is null when the fragment is detached, which leaves list null and keeps the
        // default tip.
        val list=context?.run { UserManager.getAccountList(this) }
        // With zero or one account the layout's own text stays; a list of size 2 or more triggers
        // the notice.
        if (list!=null&&list.size>1){
            view.findViewById<TextView>(R.id.bind_success_tip).text="您的手机号已经绑定成功。检测到有多账号绑定当前手机号，您可以点击“我的”—“个人头像”—“切换账号”进行账号的切换。"
        }
    }

    companion object {
        /**
         * @return A new instance of fragment BindMobileSuccessFragment.
         */
        @JvmStatic
        fun newInstance() =
            BindMobileSuccessFragment()
    }
}
