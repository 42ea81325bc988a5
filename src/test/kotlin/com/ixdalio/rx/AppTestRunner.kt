/*
 * Shared harness for the Robolectric tests. The runner picks a free local port for the
 * "network.server" property, and `server` lazily starts the StubServer on that port. The helpers
 * idle the main looper while waiting, sign a seeded user in, follow started activities and lay out
 * lists so their rows exist. signInAs resets the server, so each test that calls it starts from
 * the seeded data. The wait helpers drive the main looper themselves and so run on the test
 * thread.
 */
package com.ixdalio.rx

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.Token
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.UserManager
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.ServerSocket
import java.net.URI
import java.time.Duration

/**
 * Runs the app under Robolectric against the server stand-in: before any app class loads, points
 * Network's setting (the system property "network.server") at a free port on this machine.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        /**
         * A companion init runs when the runner class is first loaded, which is before Robolectric
         * loads the app's classes, so Network sees the property.
         */
        init {
            // A value that is already set, for example from the command line, is kept.
            if (System.getProperty("network.server") == null) {
                // Binding port 0 lets the system choose a free port, and `use` closes the socket
                // at once so the StubServer can bind that port later.
                val port = ServerSocket(0).use { it.localPort }
                System.setProperty("network.server", "http://127.0.0.1:$port/")
            }
        }
    }
}

/** The server stand-in on the port of "network.server", started once. */
val server: StubServer by lazy { StubServer.start(URI(System.getProperty("network.server")).port) }

/** Lets the main looper and the network run until the condition holds (10 s at most). */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // The condition is tested before each idle, so one that already holds returns without
        // idling. After 10 s, check throws IllegalStateException naming what was awaited.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // idleFor advances the paused main looper's clock by 50 ms and runs the tasks that fall
        // due. The real sleep gives network threads time to deliver replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Lets the main looper and the network run for a while (replies arrive, screens fill). */
fun settle(millis: Long) {
    // Unlike waitFor, this always runs for the full time, for screens with no single condition to
    // wait on.
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Resets the server stand-in, then signs this seeded user in (password 123456) as the login screens do. */
fun signInAs(login: String) {
    server.reset()
    // Installs a token named after the login, with an expiry of 7200 and a save time of now,
    // before the sign-in request is sent.
    RxApplication.setToken(Token().apply { id = "token-$login"; expires = 7200; savetime = System.currentTimeMillis() })
    var signedIn = false
    ApiUser.signIn("", login, "123456", object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
        override fun onSuccess(model: UserModel.UserInfoModel) {
            UserManager.setUser(RuntimeEnvironment.getApplication(), model)
            signedIn = true
        }

        // A rejected or failed sign-in throws with the server's message rather than leaving
        // signedIn false.
        override fun onFailure(status: Int, message: String) = throw AssertionError(message)
        override fun onError(message: String) = throw AssertionError(message)
    })
    waitFor("the sign-in") { signedIn }
}

/** The screen that [from] starts next, checked to be a [type], created and shown. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    // Peeking leaves the intent queued. nextStartedActivity below then takes it off the queue, so
    // a later call sees the next one.
    waitFor(type.simpleName) { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Row [position] of a list laid out on a 1080x1920 screen. */
fun row(list: RecyclerView, position: Int): View {
    // Exact 1080x1920 measure and layout make the RecyclerView bind holders for the visible
    // positions. For a position off screen the holder is null and !! throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The cell of the main screen's home feed that shows [title], once the feed has it. */
fun homeCell(main: Activity, title: String): View {
    val feed = main.findViewById<RecyclerView>(com.ixdalio.qx.R.id.recycler_view)
    // Depth-first search: true if the view is a TextView with exactly this text, or any descendant
    // is.
    fun shows(v: View): Boolean = v is TextView && v.text.toString() == title || v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it)) }
    var cell: View? = null
    waitFor("the home card $title") {
        // Re-measured on every poll because feed data can arrive between polls. The 4000 px height
        // lays out more cards than one screen would.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        feed.layout(0, 0, 1080, 4000)
        // Takes the first direct child of the feed that contains the title anywhere inside it.
        cell = (0 until feed.childCount).map { feed.getChildAt(it) }.firstOrNull { shows(it) }
        cell != null
    }
    return cell!!
}
