/*
 * Builds the whole settings screen in initData. Each row gets a click handler that opens another
 * screen or acts at once. Each switch is set from its current value, and every change is written
 * back through PreferenceUtils, or through Push for the push switch. onResume reads the user again
 * each time to show or hide the logout button, and it pairs with onPause to report page start and
 * end to both analytics tools.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.push.Push
import com.ixdalio.rx.push.PushSetting
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.DataCleanManager
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

/**
 * 设置: opened from the menu of the mine tab. About, change password, downloads, download over
 * mobile data, the face check at login, push messages, clear cache and log out.
 */
class SettingActivity : BaseActivity() {

    /**
     * Created at the start of initData, before any switch reads from it; with lateinit, any
     * earlier access throws.
     */
    private lateinit var preferenceUtils: PreferenceUtils

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initTitleBar() {
    }

    override fun initSubView() {
    }

    override fun initData() {
        commonTitleTv?.text = "设置"
        preferenceUtils = PreferenceUtils(this)

        findViewById<RelativeLayout>(R.id.setting_about_rl).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.setting_change_password_rl).setOnClickListener {
            // The row stays tappable, but it opens the screen only for a logged-in user.
            if (UserManager.isLogin(context)) {
                startActivity(Intent(this, ChangePasswordActivity::class.java))
            }
        }
        findViewById<RelativeLayout>(R.id.setting_download_rl).setOnClickListener {
            startActivity(Intent(this, DownloadActivity::class.java))
        }

        val can3gDownload = findViewById<SwitchCompat>(R.id.setting_3g_download_switch)
        // isChecked is set before the listener is attached, so loading the stored value does not
        // write it back; the two switches below follow the same order.
        can3gDownload.isChecked = preferenceUtils.getCanUse3gDownload()
        can3gDownload.setOnCheckedChangeListener { _, isChecked -> preferenceUtils.saveCanUse3gDownload(isChecked) }

        val loginVerifyFace = findViewById<SwitchCompat>(R.id.setting_face_login_switch)
        loginVerifyFace.isChecked = preferenceUtils.isEnableLoginVerifyFace()
        loginVerifyFace.setOnCheckedChangeListener { _, isChecked -> preferenceUtils.setEnableLoginVerifyFace(isChecked) }

        val push = findViewById<SwitchCompat>(R.id.setting_push_switch)
        // This switch reflects PushSetting's current availability rather than a saved preference,
        // and a change goes to Push.updateStatus instead of PreferenceUtils.
        push.isChecked = PushSetting().isAvailable(this)
        push.setOnCheckedChangeListener { _, isChecked -> Push.updateStatus(this, isChecked) }

        findViewById<RelativeLayout>(R.id.setting_clear_cache_rl).setOnClickListener {
            // The size label is measured again right after clearing, so it shows what remains.
            DataCleanManager.clearAllCache(this)
            showCacheSize()
            ToastUtils.showToast(context, "缓存已清除")
        }
        showCacheSize()

        findViewById<Button>(R.id.setting_logout_btn).setOnClickListener {
            // The stored user is cleared before the broadcast, so receivers of LOGOUT_ACTION
            // already find the user removed.
            UserManager.clearUser(this)
            sendBroadcast(Intent("LOGOUT_ACTION"))
            // Clearing local progress must not stop the logout, so any exception is only printed.
            try {
                MediaKit.clearProgressRecord()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("设置页")
        RXAnalyties.onResume(this, "设置页")
        // Logging out is offered only while someone is logged in.
        findViewById<Button>(R.id.setting_logout_btn).visibility =
            if (UserManager.getUser(this).loginName.isBlank()) View.GONE else View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("设置页")
        RXAnalyties.onPuase(this, "设置页")
    }

    /**
     * Shows DataCleanManager's total as text; if measuring throws, the label goes blank and the
     * screen carries on.
     */
    private fun showCacheSize() {
        findViewById<TextView>(R.id.setting_cache_size_tv).text = try {
            DataCleanManager.getTotalCacheSize(this)
        } catch (e: Exception) {
            ""
        }
    }
}
