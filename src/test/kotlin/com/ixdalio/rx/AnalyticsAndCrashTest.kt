/*
 * Checks three app-wide behaviours against the stub server and Robolectric's shadows. The first
 * covers the usage log uploaded at start, with its device model, and the page row of a paused
 * activity. The second covers a session row opened by the login broadcast and closed by the logout
 * broadcast. The third covers the default uncaught-exception handler: it must write the crash
 * file, start the crash dialog and finish the open activity. Results are read back through the
 * helpers' query methods and the stub modules, not through the UI.
 */
package com.ixdalio.rx

import android.content.Intent
import android.os.Environment
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.config.Constants
import com.ixdalio.rx.rongxueanalytics.db.LoginHelper
import com.google.gson.JsonParser
import com.ixdalio.crashmodule.CrashDialog
import com.ixdalio.crashmodule.CrashHandler
import com.ixdalio.crashmodule.crashFile
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.rongxueanalytics.db.PageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubserver.AccountModule
import java.security.Permission

/** Usage analytics recorded and uploaded, and the crash report. */
@RunWith(AppTestRunner::class)
class AnalyticsAndCrashTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun usageIsRecordedAndTheLogUploaded() {
        // The value of server is discarded; the line matters only through what reading the
        // property does.
        server
        // the start of the app uploads the recorded log (here: the device row) through ApiCommon
        waitFor("the usage log upload") { AccountModule.current().files.keys.any { it.contains("rx-android") } }
        // first would throw if no file key matched, which the wait above rules out.
        val log = AccountModule.current().files.entries.first { it.key.contains("rx-android") }.value
        assertTrue(JsonParser.parseString(String(log)).asJsonObject.getAsJsonObject("device").has("model"))

        Robolectric.buildActivity(WelcomeActivity::class.java).setup().pause()
        // last takes the newest WelcomeActivity row, so rows from earlier starts in the same
        // database are skipped; the pause() above is the step these checks depend on for the end
        // time.
        val page = PageHelper.findPages(context).last { it.name == WelcomeActivity::class.java.name }
        assertEquals("欢迎页", page.desc)
        assertTrue(page.endTime != null && page.residenceTime >= 0)
    }

    @Test
    fun aSignedInSessionGetsItsLogoutTimeAtLogout() {
        signInAs("13800138000")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        context.sendBroadcast(Intent(Constants.LOGIN_ACTION))
        waitFor("the session") { LoginHelper.findLogInInfos(context).isNotEmpty() }
        // The newest row must still lack a logout time here, so the later non-null check can only
        // be met by the logout broadcast.
        assertEquals(null, LoginHelper.findLogInInfos(context).last().logOutTime)
        context.sendBroadcast(Intent(Constants.LOGOUT_ACTION))
        waitFor("its logout time") { LoginHelper.findLogInInfos(context).last().logOutTime != null }
    }

    @Test
    fun uncaughtExceptionWritesTheCrashFileAndShowsTheDialog() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Any System.exit from the handler becomes a SecurityException, so the handler cannot end
        // the test process; checkPermission is emptied so other permission checks do not throw.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: Permission) {}
        })
        try {
            handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } catch (expected: SecurityException) {
        } finally {
            // Reset in finally so the manager is removed even when uncaughtException throws
            // something other than the expected SecurityException, which is swallowed above.
            System.setSecurityManager(null)
        }
        assertEquals(CrashDialog::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
        assertTrue(crashFile!!.readText().contains("IllegalStateException: boom"))
    }
}
