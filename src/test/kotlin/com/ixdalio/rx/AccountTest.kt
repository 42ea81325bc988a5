package com.ixdalio.rx

import android.Manifest
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.face.HomeActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.*
import android.content.pm.PackageManager
import com.ixdalio.rx.face.BdFaceLivenessActivity
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.rx.fragment.BindMobileSuccessFragment
import com.ixdalio.rx.network.Util
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.SelectGenderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubserver.AccountModule
import java.util.Locale

@RunWith(AppTestRunner::class)
/** The account screens from login to settings, against the server stand-in. */
class AccountTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val account get() = AccountModule.current()

    @Before
    fun setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        server.reset()
        PreferenceUtils(ctx).saveProtocol(true)
        UserManager.clearUser(ctx)
    }

    private fun login(name: String, pwd: String = "123456"): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.user_name).setText(name)
        login.findViewById<EditText>(R.id.password).setText(pwd)
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        return login
    }

    @Test
    fun loginWithoutFace() {
        PreferenceUtils(ctx).setEnableVerifyFace(false)
        val login = login("13800138000", "bad")
        settle(1500)
        assertEquals("", UserManager.getUserId(ctx))
        login.findViewById<EditText>(R.id.password).setText("123456")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        waitFor("login") { login.isFinishing }
        assertEquals("u1", UserManager.getUserId(ctx))
    }

    @Test
    fun loginWithFace() {
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val login = login("13800138000")
        waitFor("face screen") { shadowOf(login).peekNextStartedActivity() != null }
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(FaceAuthorizeActivity::class.java.name, intent.component!!.className)
        val face = Robolectric.buildActivity(FaceAuthorizeActivity::class.java, intent).setup().get()
        assertEquals("身份验证", face.findViewById<TextView>(R.id.tool_title).text.toString())
        face.findViewById<TextView>(R.id.to_authorize).performClick()
        val home = shadowOf(face).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        val liveness = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        // the start applied the liveness config and asked for the licence, which the stand-in refuses
        assertEquals("Liveness check: Eye", (liveness.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString())
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("初始化失败") })
        // so the capture times out and the login waits
        waitFor("capture timeout") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "采集超时" }
        assertTrue(!login.isFinishing)
        assertEquals("", UserManager.getUserId(ctx))
        // the face check at login is optional: switched off in the settings, the login goes through
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<SwitchCompat>(R.id.setting_face_login_switch).performClick()
        val again = login("13800138000")
        waitFor("login") { again.isFinishing }
        assertEquals("u1", UserManager.getUserId(ctx))
    }

    @Test
    fun registerThenLogin() {
        PreferenceUtils(ctx).setEnableVerifyFace(false)
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.findViewById<EditText>(R.id.phone_num).setText("13912345678")
        waitFor("image code") { account.imageCodes["13912345678|register"] != null }
        settle(500)
        reg.findViewById<EditText>(R.id.image_code).setText(account.imageCodes["13912345678|register"])
        reg.findViewById<TextView>(R.id.get_sns_code).performClick()
        waitFor("sms") { account.smsCodes["13912345678|register"] != null }
        reg.findViewById<EditText>(R.id.sns_code).setText(account.smsCodes["13912345678|register"])
        reg.findViewById<EditText>(R.id.password).setText("secret77")
        reg.findViewById<EditText>(R.id.nick_name).setText("小王")
        reg.findViewById<TextView>(R.id.register).performClick()
        waitFor("registered") { reg.isFinishing }
        val tags = shadowOf(reg).nextStartedActivity
        assertEquals(TagsActivity::class.java.name, tags.component!!.className)
        Robolectric.buildActivity(TagsActivity::class.java, tags).setup().get()
        val login = login("13912345678", "secret77")
        waitFor("login") { login.isFinishing }
        assertEquals("小王", UserManager.getNickName(ctx))
    }

    @Test
    fun resetPassword() {
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        verify.findViewById<EditText>(R.id.verifyPhone).setText("13800138000")
        waitFor("image code") { account.imageCodes["13800138000|resetPassword"] != null }
        settle(300)
        verify.findViewById<EditText>(R.id.verifyPictureCode).setText(account.imageCodes["13800138000|resetPassword"])
        verify.findViewById<TextView>(R.id.getVerifyVerificationCodeButton).performClick()
        waitFor("sms") { account.smsCodes["13800138000|resetPassword"] != null }
        verify.findViewById<EditText>(R.id.verifyVerificationCode).setText(account.smsCodes["13800138000|resetPassword"])
        verify.findViewById<Button>(R.id.verifyNextButton).performClick()
        waitFor("verified") { verify.isFinishing }
        val reset = Robolectric.buildActivity(ResetPassActivity::class.java, shadowOf(verify).nextStartedActivity).setup().get()
        reset.findViewById<EditText>(R.id.resetPassNew).setText("newpass88")
        reset.findViewById<Button>(R.id.resetPassNewConfirmButton).performClick()
        waitFor("reset") { reset.isFinishing }
        assertEquals(Util.md5("newpass88").uppercase(Locale.ENGLISH), account.user("13800138000").password)
    }

    @Test
    fun bindMobileAndSettingsLogout() {
        PreferenceUtils(ctx).setEnableVerifyFace(false)
        val login = login("lisi")
        waitFor("login") { login.isFinishing }
        val main = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        UserManager.getLoginName(main)
        waitFor("bind screen") { shadowOf(main).peekNextStartedActivity() != null }
        val bind = Robolectric.buildActivity(MobileValidActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        bind.findViewById<EditText>(R.id.phone_num).setText("13700000000")
        waitFor("image code") { account.imageCodes["13700000000|bind"] != null }
        settle(300)
        bind.findViewById<EditText>(R.id.image_code).setText(account.imageCodes["13700000000|bind"])
        bind.findViewById<TextView>(R.id.get_sns_code).performClick()
        waitFor("sms") { account.smsCodes["13700000000|bind"] != null }
        bind.findViewById<EditText>(R.id.sns_code).setText(account.smsCodes["13700000000|bind"])
        bind.findViewById<Button>(R.id.bind_mobile).performClick()
        waitFor("bound") { bind.supportFragmentManager.fragments.any { it is BindMobileSuccessFragment } }
        assertEquals("13700000000", UserManager.getMobile(ctx))

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<SwitchCompat>(R.id.setting_face_login_switch).performClick()
        assertTrue(!PreferenceUtils(ctx).isEnableLoginVerifyFace())
        settings.findViewById<Button>(R.id.setting_logout_btn).performClick()
        assertEquals("", UserManager.getUserId(ctx))
    }

    @Test
    fun switchAccountAndProfile() {
        PreferenceUtils(ctx).setEnableVerifyFace(false)
        val login = login("13800138000")
        waitFor("login") { login.isFinishing }
        val info = Robolectric.buildActivity(UserInfoSettingActivity::class.java).setup().get()
        info.findViewById<android.view.View>(R.id.sub_service_sex).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SelectGenderView
        dialog.findViewById<android.view.View>(R.id.female).performClick()
        waitFor("sex") { account.user("u1").sex == "F" }

        val switch = Robolectric.buildActivity(SwitchAccountActivity::class.java).setup().get()
        val list = switch.findViewById<RecyclerView>(R.id.listview)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor("switched") { switch.isFinishing }
        val sure = Robolectric.buildActivity(UserSureActivity::class.java, shadowOf(switch).nextStartedActivity).setup().get()
        sure.findViewById<Button>(R.id.user_sure_confirm).performClick()
        waitFor("sure") { sure.isFinishing }
        assertEquals("u2", UserManager.getUserId(ctx))
    }

    @Test
    fun changePasswordAboutTitles() {
        PreferenceUtils(ctx).setEnableVerifyFace(false)
        val login = login("13800138000")
        waitFor("login") { login.isFinishing }
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        change.findViewById<EditText>(R.id.oldpassword_edit).setText("123456")
        change.findViewById<EditText>(R.id.newpassword_edit).setText("abcdef")
        change.findViewById<EditText>(R.id.setpassword_surepassword_edit).setText("abcdef")
        change.findViewById<Button>(R.id.setpassword_save_btn).performClick()
        waitFor("changed") { change.isFinishing }
        assertEquals(Util.md5("abcdef").uppercase(Locale.ENGLISH), account.user("u1").password)

        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.about_copyright).text.isNotEmpty())

        val title = Robolectric.buildActivity(UserTitleActivity::class.java).setup().get()
        val list = title.findViewById<RecyclerView>(R.id.user_title_list)
        waitFor("titles") { list.adapter!!.itemCount > 2 }
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        title.findViewById<Button>(R.id.user_title_save).performClick()
        waitFor("title saved") { title.isFinishing }
        assertEquals(1, account.deviceTitles.size)

        val category = Robolectric.buildActivity(UserCategoryActivity::class.java).setup().get()
        val grid = category.findViewById<RecyclerView>(R.id.user_category_list)
        waitFor("categories") { grid.adapter!!.itemCount > 3 }
        grid.measure(0, 0); grid.layout(0, 0, 1000, 3000)
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        category.findViewById<Button>(R.id.user_category_save).performClick()
        waitFor("categories saved") { category.isFinishing }
        assertEquals(1, account.deviceCategories.values.first().size)
    }

    @Test
    fun livenessScreenDeniedTheCameraForGoodAsksNoMore() {
        val liveness = Robolectric.buildActivity(BdFaceLivenessActivity::class.java).setup().get()
        val asked = shadowOf(liveness).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // denied with "don't ask again" (no rationale to show): a new request would be denied at once
        liveness.onRequestPermissionsResult(99, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(asked === shadowOf(liveness).lastRequestedPermission)
    }

    @Test
    fun realNameAuthAtLogin() {
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val login = login("lisi")
        waitFor("real name") { shadowOf(login).peekNextStartedActivity() != null }
        val realIntent = shadowOf(login).nextStartedActivity
        val real = Robolectric.buildActivity(RealNameAuthActivity::class.java, realIntent).setup().get()
        real.findViewById<EditText>(R.id.realName).setText("李四")
        real.findViewById<EditText>(R.id.realNameId).setText("130102199202021234")
        real.findViewById<Button>(R.id.realNameNextButton).performClick()
        val face = Robolectric.buildActivity(FaceAuthorizeActivity::class.java, shadowOf(real).nextStartedActivity).setup().get()
        face.findViewById<TextView>(R.id.to_authorize).performClick()
        Robolectric.buildActivity(HomeActivity::class.java, shadowOf(face).nextStartedActivity).setup().get()
        waitFor("capture timeout") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "采集超时" }
        assertTrue(!real.isFinishing)
        assertEquals(0, account.user("lisi").isGatherFace)
    }
}
