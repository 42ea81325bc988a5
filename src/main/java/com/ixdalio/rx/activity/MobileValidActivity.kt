/*
 * Keeps the whole bind-mobile flow in one container. initData puts a bind fragment there,
 * pre-filled from UserManager.getMobile. That fragment later calls onFragmentInteraction, which
 * hides it and adds the success fragment above it. The fragment manager alone records which page
 * is showing.
 */
package com.ixdalio.rx.activity

import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.fragment.BindMobileSuccessFragment
import com.ixdalio.rx.fragment.MobileBindFragment
import com.ixdalio.rx.utils.UserManager

/**
 * 绑定手机号: UserManager opens it when the stored user's mobile number is not valid. It shows
 * MobileBindFragment, pre-filled with the stored number, and BindMobileSuccessFragment once the
 * number is bound.
 */
class MobileValidActivity : BaseActivity(), MobileBindFragment.OnFragmentInteractionListener {

    override fun getLayoutId(): Int = R.layout.activity_mobile_valid

    override fun initTitleBar() {
    }

    override fun initSubView() {
    }

    override fun initData() {
        commonTitleTv?.text = "绑定手机号"
        // After recreation the fragment manager restores the container's fragments itself, so a
        // new bind fragment is added only on first creation; otherwise a fresh one would replace
        // the restored page.
        if (supportFragmentManager.findFragmentById(R.id.mobile_valid_container) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mobile_valid_container, MobileBindFragment.newInstance(UserManager.getMobile(this)))
                .commit()
        }
    }

    /**
     * The bind fragment stays added (hidden) under the success page: its SMS countdown and image
     * code replies still reach its views.
     */
    override fun onFragmentInteraction() {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentById(R.id.mobile_valid_container)?.let { transaction.hide(it) }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, where commit would throw; such a switch may then be lost on recreation.
        transaction.add(R.id.mobile_valid_container, BindMobileSuccessFragment.newInstance())
            .commitAllowingStateLoss()
    }
}
