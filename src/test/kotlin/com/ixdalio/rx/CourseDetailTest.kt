/*
 * Exercises the course page and the video player against the stub server, signed in as a fixed
 * login. The open helper builds the page for a course id and returns once the pager has an
 * adapter. Tests then act on its views and check what the stub modules recorded: joins, comments,
 * favourites, play status and progress. The comment-deletion test tracks the adapter's change
 * notifications to check they agree with its item count. The playback tests advance the main
 * looper through playUntil, so timed player events happen within the test.
 */
package com.ixdalio.rx

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.widget.FrameLayout
import com.ixdalio.mediakit.play.video.OnPlayerCompatListener
import com.ixdalio.mediakit.play.video.VideoCompatDelegateImplWeb
import android.util.Base64
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.RelatedCourseListActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.network.course.CourseEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.CommunityModule
import stubserver.CourseDetailModule
import java.time.Duration

/** A course's page (join, comment, favourite) and playing its videos with saved progress. */
@RunWith(AppTestRunner::class)
class CourseDetailTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val login = "13800138000"

    @Before
    fun signIn() {
        signInAs(login)
    }

    /**
     * The controller is returned rather than the activity, so tests can drive the lifecycle
     * themselves (pause, stop, destroy).
     */
    private fun open(courseId: String): ActivityController<TaoCourseInfoActivity> {
        val controller = Robolectric.buildActivity(TaoCourseInfoActivity::class.java,
            Intent(context, TaoCourseInfoActivity::class.java).putExtra("course_id", courseId)).setup()
        val activity = controller.get()
        // the cover shows from the start; the pages come with the course's answer
        waitFor("the course") { activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager).adapter != null }
        return controller
    }

    @Test
    fun freeCourseIsJoinedCommentedAndFavoured() {
        val activity = open("course-6").get()
        val buy = activity.findViewById<View>(R.id.buy_button)
        assertEquals(View.VISIBLE, buy.visibility)
        buy.performClick()
        // The buy button hiding is taken as the sign of the join, which the stub's course list
        // then confirms.
        waitFor("the course to be joined") { buy.visibility == View.GONE }
        // the page loaded again after joining keeps its own views (only the loading view goes)
        assertTrue(activity.findViewById<View>(R.id.progressbar_login) != null)
        assertTrue(CommunityModule.current().myCourses(login).any { it.courseId == "course-6" })

        activity.findViewById<View>(R.id.comment_tool_layout).performClick()
        activity.findViewById<EditText>(R.id.comment_text).setText("讲得很清楚")
        activity.findViewById<View>(R.id.comment_btn).performClick()
        waitFor("the comment") { CommunityModule.current().comments("course", "course-6").any { it.content == "讲得很清楚" } }

        // Clicks the favourite menu item through the activity's shadow.
        shadowOfActivity(activity).clickMenuItem(R.id.favar)
        waitFor("the favourite") { CommunityModule.current().isFavor(login, "course", "course-6") }
    }

    @Test
    fun relatedCoursesOpenFromTheDescription() {
        val activity = open("course-6").get()
        lateinit var related: Button
        // The button is captured inside the wait because it is absent from the layout until the
        // course's description arrives.
        waitFor("the related courses button") {
            activity.findViewById<Button>(R.id.related_count)?.also { related = it }?.visibility == View.VISIBLE
        }
        assertEquals("相关课程共3门", related.text.toString())
        // the description as the web view reads the data it was given (not base64: a URL's, which
        // a '#' ends)
        val data = shadowOf(activity.findViewById<WebView>(R.id.desc_wv)).lastLoadData
        val page = if (data.encoding == "base64") String(Base64.decode(data.data, Base64.DEFAULT)) else Uri.decode(data.data.substringBefore('#'))
        assertTrue(page, page.contains("科学喂养、日常护理与常见问题处理。"))
        related.performClick()
        val list = next(activity, RelatedCourseListActivity::class.java).findViewById<ListView>(R.id.course_lv)
        waitFor("the related courses and the list's end") { list.footerViewsCount == 1 }
        // count - 1 leaves out the footer row, which the adapter counts too.
        val ids = (0 until list.adapter.count - 1).map { (list.adapter.getItem(it) as CourseEntity).id }
        // Sorted, so only the set of related courses is checked, not their order.
        assertEquals(listOf("course-1", "course-7", "course-8"), ids.sorted())
    }

    @Test
    fun ownCommentsAreDeletedWithTheCountAndTheListsEndKeptRight() {
        val community = CommunityModule.current()
        // Eleven own comments make more than one page of ten; their times run from 10:10:00 for n
        // = 0 to 10:20:00 for n = 10.
        repeat(11) { n ->
            community.comments.add(CommunityModule.Comment().apply {
                id = "own-$n"; type = "course"; businessId = "course-8"; loginName = login; nickName = "我"
                content = "第${n}条"; createTime = "2024-03-01 10:${10 + n}:00"
            })
        }
        val answer = java.util.concurrent.CountDownLatch(1)
        // The comments request is held until the latch counts down (at most 10 s), so the observer
        // below is registered before the first page arrives; null then lets the usual reply
        // through.
        server.first("GET", "api.example/comments") { answer.await(10, java.util.concurrent.TimeUnit.SECONDS); null }
        val activity = open("course-8").get()
        lateinit var list: RecyclerView
        waitFor("the description list") { activity.findViewById<RecyclerView>(R.id.recycler_view)?.also { list = it }?.adapter != null }
        // what the list has been told of the rows, which it lays out from
        val adapter = list.adapter!!
        // told starts at the current count; onChanged resets it to the real count, while inserts
        // and removals adjust it by their sizes.
        var told = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        answer.countDown()
        // the course, the count and the first ten comments
        waitFor("the first page of comments") { adapter.itemCount == 12 }
        assertEquals(12, told)
        assertEquals("评论(11)", row(list, 1).findViewById<TextView>(R.id.comments).text.toString())
        // ten left on the page: the list's end comes back
        row(list, 2).findViewById<View>(R.id.delete_ll).performClick()
        // told == 12 checks that the notifications sent for the deletion add up to the rows the
        // adapter now reports.
        waitFor("the deletion") { community.comments("course", "course-8").size == 10 && adapter.itemCount == 12 && told == 12 }
        waitFor("the new count") { row(list, 1).findViewById<TextView>(R.id.comments).text.toString() == "评论(10)" }
        assertEquals(R.layout.inc_v_more, adapter.getItemViewType(11))
    }

    @Test
    fun aCourseWithoutCommentsSaysSo() {
        val activity = open("course-6").get()
        lateinit var list: RecyclerView
        // Three rows: the course, the count and at position 2 the row shown when there are no
        // comments.
        waitFor("the comments' row") { activity.findViewById<RecyclerView>(R.id.recycler_view)?.also { list = it }?.adapter?.itemCount == 3 }
        assertEquals("精彩评论需要你", row(list, 2).findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun aVideoTheWebPlayerCannotPlayIsReportedToThePlayer() {
        val events = mutableListOf<Int>()
        val root = FrameLayout(context)
        val delegate = VideoCompatDelegateImplWeb()
        // Every play event the player reports is collected, so the error can be looked for among
        // them.
        delegate.initView(root, object : OnPlayerCompatListener {
            override fun onPlayEvent(playEvent: Int, progress: Int, duration: Int) { events.add(playEvent) }
            override fun onTouchEvent(event: MotionEvent) = false
        })
        // The web player's page talks to it through the bridge registered as "android", which the
        // test calls in place of the page.
        val page = shadowOf(root.findViewById<WebView>(com.ixdalio.mediakit.R.id.web_video_view))
            .getJavascriptInterface("android") as VideoCompatDelegateImplWeb.JavaScript
        page.onPlay(60)
        // A decode error reported after the start of playback must reach the listener as
        // PLAY_EVENT_FILE_NOT_FOUND and leave the player not playing.
        page.onError("MEDIA_ERR_DECODE")
        waitFor("the player to be told") { OnPlayerCompatListener.PLAY_EVENT_FILE_NOT_FOUND in events }
        assertTrue(!delegate.isPlaying())
    }

    @Test
    fun playedProgressIsSavedAndResumedFrom() {
        // a start renews the token (sync_config with the login name): the play status goes with the new one
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // The token must differ from the one signInAs set before the course is opened.
        waitFor("the new token") { RxApplication.getTokenId() != "token-$login" }
        val controller = open("course-1")
        controller.get().findViewById<View>(R.id.cover_layout).performClick()
        // the first section plays by the player stand-in's clock: the play status goes up at 30 s,
        // the section's face check stops it at 60 s, leaving the page saves the position
        waitFor("playback") { controller.get().findViewById<View>(R.id.cover_layout).visibility == View.GONE }
        // checkingFace turning true is the point where playback stops for the face check.
        playUntil("the face check") { controller.get().checkingFace }
        waitFor("the play status") { CourseDetailModule.current().playTime[login]?.get("course-1/sec-1-1-1") != null }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Pausing the page is the step expected to save the position, so the saved value is
        // awaited only afterwards.
        controller.pause()
        // At least 60.0 because playback ran until the face check at 60 s.
        waitFor("the saved progress") { (CourseDetailModule.current().progress[login]?.get("course-1/sec-1-1-1") ?: 0.0) >= 60.0 }
        controller.stop().destroy()

        // Read after destroy, so it is the position saved when the first page was left.
        val saved = CourseDetailModule.current().progress[login]!!["course-1/sec-1-1-1"]!!
        val again = open("course-1").get()
        again.findViewById<View>(R.id.cover_layout).performClick()
        val video = again.findViewById<com.ixdalio.mediakit.ui.widget.CourseVideoView>(R.id.video_view)
        playUntil("playback again") { video.getVideoProgress() > 0 }
        // The resumed position must not start below the saved one, truncated to whole seconds; for
        // example, 60.0 requires at least 60.
        assertTrue(video.getVideoProgress() >= saved.toInt())
    }

    /** Lets the player's clock run a second at a time until the condition holds. */
    private fun playUntil(what: String, condition: () -> Boolean) = waitFor(what) {
        // Runs the main looper's tasks due within the next second each time the wait evaluates the
        // condition.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        condition()
    }

    private fun shadowOfActivity(activity: TaoCourseInfoActivity) = org.robolectric.Shadows.shadowOf(activity)
}
