/*
 * Drives the app's start under Robolectric against the stub server, which reset() rebuilds from
 * seed data before each test while the ad lists and WelcomeActivity's static ad timestamp are
 * cleared by hand. Each test launches WelcomeActivity and follows the dialogs, activities and
 * server-side counts it causes: consent, the ads, the tabs, the config sync and the update
 * download. acceptProtocol() lets a test skip the consent dialog. Most steps are asynchronous, so
 * the tests wait on conditions rather than asserting at once.
 */
package com.ixdalio.rx

import android.app.Dialog
import android.content.ContextWrapper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import android.view.View
import android.widget.Button
import android.widget.TextView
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
import com.ixdalio.rx.fragment.CourseCategoryFragment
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

/** The start from the launcher, the update check, the full-screen and category ads. */
@RunWith(AppTestRunner::class)
class StartTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // reset() re-registers every module, so routes a previous test put in with first() are
        // gone and each module starts from its seed data again.
        server.reset()
        // a new process starts without the ads of the last one, nor the time it fetched them
        AdsUtil.fullscreenAd.clear()
        AdsUtil.courseCategoryAd.clear()
        // setLong(null, …) works only on a static field, so this writes 0 into WelcomeActivity's
        // class-wide adTimestamp.
        WelcomeActivity::class.java.getDeclaredField("adTimestamp").apply { isAccessible = true }.setLong(null, 0L)
    }

    private fun acceptProtocol() {
        PreferenceUtils(context).saveProtocol(true)
        // The update tests offer build 1020, above this stored 1016.
        PreferenceUtils(context).saveLastVersion(1016)
    }

    @Test
    fun firstRunAsksConsentShowsTheServedAdsAndOpensTheTabs() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor("the consent dialog") { ShadowDialog.getLatestDialog() is ProtocolDialog }
        // while the user reads, the served ads arrive
        waitFor("the ads") { AdsUtil.fullscreenAd.isNotEmpty() && AdsUtil.courseCategoryAd.isNotEmpty() }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive_button).performClick()
        assertTrue(PreferenceUtils(context).protocol)

        // the full-screen ad (location 3) first: its click opens the course and is counted, its skip the tabs
        val ad = next(welcome, AdActivity::class.java)
        row(ad.findViewById(R.id.ad_view), 0).performClick()
        assertEquals(TaoCourseInfoActivity::class.java.name, shadowOf(ad).nextStartedActivity.component!!.className)
        // The click is counted on the server side, so the test waits for "ad-full-1" to reach 1
        // instead of checking right after the click.
        waitFor("the click to be counted") { AppModule.current().adClicks["ad-full-1"] == 1 }
        ad.findViewById<View>(R.id.count_down).performClick()
        val main = next(ad, MainActivity::class.java)
        assertEquals(6, main.findViewById<TabLayout>(R.id.main_tabs).tabCount)

        // the category tab shows the first category's ad, which opens its course list
        val categoryAd = main.supportFragmentManager.fragments.first { it is CourseCategoryFragment }.requireView()
            .findViewById<View>(R.id.course_category_ad)
        waitFor("the category ad") { categoryAd.visibility == View.VISIBLE }
        categoryAd.performClick()
        // The category ad's click starts an activity carrying CategoryId "c1", the first
        // category's id.
        assertEquals("c1", shadowOf(main).nextStartedActivity.getStringExtra("CategoryId"))
        waitFor("its click to be counted") { AppModule.current().adClicks["ad-category-1"] == 1 }
    }

    @Test
    fun expiredTokenSyncsConfigAgain() {
        acceptProtocol()
        AppModule.current().tokenExpires = 2
        // peekNextStartedActivity leaves the started intent queued, so this only waits until the
        // start has routed somewhere.
        fun launch() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get().also { welcome ->
            waitFor("the start to route") { shadowOf(welcome).peekNextStartedActivity() != null }
        }
        // the start routes without waiting for the sync; its answer hands the app the new token
        fun synced(count: Int) = waitFor("sync $count and its token") {
            AppModule.current().syncs.values.sum() == count && RxApplication.getTokenId() in AppModule.current().tokens.values
        }
        launch()
        synced(1)
        launch()
        assertEquals("a valid token skips the sync", 1, AppModule.current().syncs.values.sum())
        // Sleeping 2.1 s outlasts the 2 set in tokenExpires, so the third launch syncs and the
        // total becomes 2.
        Thread.sleep(2100)
        launch()
        synced(2)
    }

    @Test
    fun newerBuildOnTheServerIsOfferedAndDownloaded() {
        acceptProtocol()
        // Build 1020 is higher than the 1016 stored by acceptProtocol().
        AppModule.current().newVersion = JsonParser.parseString(
            """{"version":"1.0.20","build":1020,"min_build":0,"desc":"修复问题","download_url":"res.example/app/app-1020.apk"}""").asJsonObject

        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.update_dialog_vn_tv) != null }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 V1.0.20", dialog.findViewById<TextView>(R.id.update_dialog_vn_tv).text.toString())
        dialog.findViewById<Button>(R.id.update_button).performClick()

        val apk = File(DirUtils.appFileDir, "ixdalio.apk")
        // The file's text must equal the body the stub serves for app-1020.apk, so a partial or
        // wrong download keeps the wait going.
        waitFor("the download") { apk.isFile && apk.readText() == "build app-1020.apk" }
    }

    @Test
    fun aFailedUpdateDownloadSaysSoAndALaterStartGetsADialogOfItsOwn() {
        acceptProtocol()
        AppModule.current().newVersion = JsonParser.parseString(
            """{"version":"1.0.20","build":1020,"min_build":0,"desc":"修复问题","download_url":"res.example/app/app-1020.apk"}""").asJsonObject
        AppModule.current().tokenExpires = 1
        // first() puts this route ahead of the module's own, and because it returns a reply
        // instead of null, every GET under res.example/app/ gets a 404.
        server.first("GET", "res.example/app/{file}") { StubServer.Reply.status(404, "gone") }
        fun update(): Dialog {
            waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.update_dialog_vn_tv) != null }
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.update_button).performClick()
            // Returns the dialog that is latest after the click; the failure is expected to close
            // it.
            return ShadowDialog.getLatestDialog()
        }
        val first = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val download = update()
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "下载失败" }
        assertTrue(!download.isShowing)
        first.pause().stop().destroy()

        // Sleeping 1.1 s outlasts the tokenExpires of 1 set above.
        Thread.sleep(1100) // the token runs out: the next start syncs and is offered the update again
        val second = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val again = update()
        // The dialog's base context is the second WelcomeActivity, not the first one destroyed
        // above.
        assertTrue((again.context as ContextWrapper).baseContext === second)
        waitFor("the second failure") { !again.isShowing }
    }
}
