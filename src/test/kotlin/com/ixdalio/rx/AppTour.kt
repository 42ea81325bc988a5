/*
 * Walks through the app from WelcomeActivity, printing each screen's visible texts and saving a
 * PNG of it under target/tour. It waits for the consent dialog and accepts it. It skips the ad
 * screen when one was started. It then opens the main screen and selects each tab. Native graphics
 * mode lets draw() produce real pixels. show() catches screenshot failures so the walk goes on.
 */
package com.ixdalio.rx

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.AdActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.dialog.ProtocolDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command (mvn test -Dtest=AppTour): starts the app from its launcher against the
 * server stand-in, follows it to the main screen and its tabs, and prints what each screen shows.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTour {

    @Test
    fun tour() {
        // Reading `server` also starts it.
        println("server stand-in: ${server.baseUrl()}")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        show("WelcomeActivity", welcome.window.decorView)
        waitFor("the consent dialog") { ShadowDialog.getLatestDialog() is ProtocolDialog }
        val dialog = ShadowDialog.getLatestDialog()
        show("ProtocolDialog", dialog.window!!.decorView)
        // Accepting the dialog is what makes WelcomeActivity start the next screen, read just
        // below.
        dialog.findViewById<Button>(R.id.positive_button).performClick()

        var next = shadowOf(welcome).nextStartedActivity
        // The next screen is either AdActivity or the main screen. Tapping the count-down skips
        // the ad and leads to the main screen.
        if (next.component!!.className == AdActivity::class.java.name) {
            // the full-screen ad, when the served ads arrived in time: skipped
            val ad = Robolectric.buildActivity(AdActivity::class.java, next).setup().get()
            show("AdActivity", ad.window.decorView)
            ad.findViewById<View>(R.id.count_down).performClick()
            next = shadowOf(ad).nextStartedActivity
        }
        // The class is loaded by the name in the intent's component, so the tour follows whichever
        // screen was started.
        val main: Activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.main_tabs)
        // getItem(i) gives tab i's fragment, so only that page's texts are printed while the
        // screenshot still covers the whole window.
        val pages = main.findViewById<ViewPager>(R.id.main_pager).adapter as FragmentPagerAdapter
        for (i in 0 until tabs.tabCount) {
            tabs.getTabAt(i)!!.select()
            // Gives network replies 1.5 s to fill the selected page.
            settle(1500)
            show("${main.javaClass.simpleName} / ${tabs.getTabAt(i)!!.text}", main.window.decorView, pages.getItem(i).view)
        }
    }

    /** Prints the texts of [content] (default: the whole screen) and saves a screenshot of [root]. */
    private fun show(name: String, root: View, content: View? = root) {
        println("== $name")
        // A null content prints no texts. By default content is root, so the whole screen is
        // printed.
        content?.let { texts(it).forEach { println("   $it") } }
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            // The bitmap matches the 1080x1920 layout above.
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Every run of characters other than ASCII letters, digits and CJK ideographs becomes
            // one underscore. For example, "MainActivity / x" becomes "MainActivity_x".
            val file = File("target/tour/${name.replace(Regex("[^A-Za-z0-9\u4e00-\u9fa5]+"), "_")}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (screenshot $file)")
        } catch (e: Throwable) {
            println("   (no screenshot: $e)")
        }
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. Texts come in depth-first child order,
     * blank ones are dropped, and newlines become spaces so each text prints on one line.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString().replace('\n', ' '))
        else -> emptyList()
    }
}
