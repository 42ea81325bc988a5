package com.ixdalio.rx

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.AdActivity
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.dialog.ProtocolDialog
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.utils.DirUtils
import com.ixdalio.rx.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AppModule
import java.io.File

/** Jobs 1, 2 and 18: the start from the launcher, the update check and the full-screen ad. */
@RunWith(AppTestRunner::class)
class StartTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.reset()
        // a new process starts without the ads of the last one
        AdsUtil.fullscreenAd.clear()
    }

    private fun acceptProtocol() {
        PreferenceUtils(context).saveProtocol(true)
        PreferenceUtils(context).saveLastVersion(1016)
    }

    @Test
    fun firstRunAsksConsentThenOpensTheTabs() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor("the consent dialog") { ShadowDialog.getLatestDialog() is ProtocolDialog }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive_button).performClick()

        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(PreferenceUtils(context).protocol)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(6, main.findViewById<TabLayout>(R.id.main_tabs).tabCount)
    }

    @Test
    fun servedFullScreenAdIsShownFirstAndItsClickCounted() {
        acceptProtocol()
        val ad = AdModel("ad-full-1", "新课", "course", "img/ad-full-1.png", 3, "course-1")
        AppModule.current().ads.add(JsonParser.parseString(
            """{"id":"ad-full-1","title":"新课","type":"course","image_url":"img/ad-full-1.png","location":3,"business_data":"course-1"}"""))
        // the ads that the last run fetched
        com.ixdalio.adsmodule.PreferenceUtils(context).saveAdsList(listOf(ad))

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor("the start to route") { shadowOf(welcome).peekNextStartedActivity() != null }
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(AdActivity::class.java.name, next.component!!.className)

        val adActivity = Robolectric.buildActivity(AdActivity::class.java, next).setup().get()
        val list = adActivity.findViewById<RecyclerView>(R.id.ad_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        assertEquals(TaoCourseInfoActivity::class.java.name, shadowOf(adActivity).nextStartedActivity.component!!.className)
        waitFor("the click to be counted") { AppModule.current().adClicks["ad-full-1"] == 1 }
    }

    @Test
    fun expiredTokenSyncsConfigAgain() {
        acceptProtocol()
        AppModule.current().tokenExpires = 2
        fun launch() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get().also { welcome ->
            waitFor("the start to route") { shadowOf(welcome).peekNextStartedActivity() != null }
        }
        launch()
        assertEquals(1, AppModule.current().syncs.values.sum())
        launch()
        assertEquals("a valid token skips the sync", 1, AppModule.current().syncs.values.sum())
        Thread.sleep(2100)
        launch()
        assertEquals(2, AppModule.current().syncs.values.sum())
    }

    @Test
    fun newerBuildOnTheServerIsOfferedAndDownloaded() {
        acceptProtocol()
        AppModule.current().newVersion = JsonParser.parseString(
            """{"version":"1.0.20","build":1020,"min_build":0,"desc":"修复问题","download_url":"res.example/app/app-1020.apk"}""").asJsonObject

        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.update_dialog_vn_tv) != null }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 V1.0.20", dialog.findViewById<TextView>(R.id.update_dialog_vn_tv).text.toString())
        dialog.findViewById<Button>(R.id.update_button).performClick()

        val apk = File(DirUtils.appFileDir, "ixdalio.apk")
        waitFor("the download") { apk.isFile && apk.readText() == "build app-1020.apk" }
    }
}
