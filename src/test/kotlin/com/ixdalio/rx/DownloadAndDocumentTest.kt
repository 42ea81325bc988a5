/*
 * Drives the app under Robolectric through its course download, download manager and document
 * library screens, checking each step both on screen and in the download database and the server's
 * document module. Every test starts signed in as one account. After each test the download engine
 * is stopped and every stored download item is deleted, because that database outlives the test's
 * application. Network state is changed by replacing the active NetworkInfo of the shadow
 * ConnectivityManager. Where the app must react to the change, CONNECTIVITY_ACTION is also
 * broadcast. Downloaded files are compared byte for byte with the content the document module
 * serves for that name and size.
 */
package com.ixdalio.rx

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdalio.mediakit.ui.widget.CourseVideoView
import com.ixdalio.planmodulekotlin.activity.*
import com.ixdalio.qx.R
import com.ixdalio.qx.download.*
import com.ixdalio.qx.download.db.DBHelper
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.activity.*
import com.ixdalio.rx.fragment.*
import com.tencent.smtt.sdk.TbsReaderView
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubserver.DocumentModule
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** A course video downloaded, managed and played offline; the document library. */
@RunWith(AppTestRunner::class)
class DownloadAndDocumentTest {

    /**
     * Read on each access, so every test sees the application Robolectric created for it.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val plan = "安全生产专项培训"
    /**
     * The bytes the server serves for the chapter's video file at the module's default size; a
     * finished download must equal them exactly.
     */
    private val video get() = DocumentModule.content("pc-1-1.mp4", DocumentModule.DEFAULT_FILE_SIZE)

    @Before
    fun signIn() {
        // Downloads, course pages and the document votes all run as this login; the vote check
        // later expects exactly this name.
        signInAs("zhangsan_work")
    }

    /** The download database outlives the test's application: no download is left to other tests. */
    @After
    fun dropDownloads() = Download.stop().also { DBHelper.getHelper(context).downloadItemDao.queryForAll().forEach { Download.delete(it) } }

    /**
     * Takes the first attached fragment of the given class; requireView throws if that pager page
     * has not created its view yet, which is why the callers settle after switching pages.
     */
    private fun DownloadActivity.list(type: Class<*>) =
        supportFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.list)

    private val connectivity get() = context.getSystemService(ConnectivityManager::class.java)
    /**
     * Only changes what getActiveNetworkInfo returns; nothing is broadcast, so a running app
     * learns of it only through an explicit CONNECTIVITY_ACTION.
     */
    private fun network(info: NetworkInfo) = shadowOf(connectivity).setActiveNetworkInfo(info)
    private fun wifi() = network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))

    /** The plan course's page, as the plan opens it, and its list of chapters. */
    private fun coursePage() = Robolectric.buildActivity(CourseDetailActivity::class.java, Intent(context, CourseDetailActivity::class.java)
        .putExtra("plan_id", "plan-2").putExtra("course_id", "pc-1").putExtra("plan_name", plan)).setup().get()
        .also { waitFor("the chapters") { it.chapters().adapter?.itemCount == 2 } }
    /**
     * The course page's chapter list; in these tests it holds the plan course's two chapters.
     */
    private fun CourseDetailActivity.chapters() = findViewById<RecyclerView>(R.id.chapter_list)

    @Test
    fun courseVideoIsDownloadedListedPlayedAndDeleted() {
        // the setting allows downloads over mobile data, the network that Robolectric reports
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The settings activity stays open after this; its download row later opens the download
        // manager from it.
        settings.findViewById<View>(R.id.setting_3g_download_switch).performClick()
        val course = coursePage()
        val chapters = course.chapters()
        // Chapter 0's load button queues its video; the row's status text is what the next wait
        // watches.
        row(chapters, 0).findViewById<View>(R.id.load_button).performClick()
        waitFor("the download") { row(chapters, 0).findViewById<TextView>(R.id.load_tv).text == "已下载" }
        // The third argument narrows the query; single() fails unless exactly one item of this
        // course and plan matches, so a duplicate download would fail here.
        val item = Download.getDownloadItemsByGroupAndType(course.courseName, plan, 3).single()
        assertArrayEquals(video, File(item.location).readBytes())
        // the downloaded chapter plays from the phone
        row(chapters, 0).performClick()
        waitFor("the player") { shadowOf(course).peekNextStartedActivity() != null }
        // The player is given the local path as a file URI, proof that the chapter plays from the
        // stored file rather than from the server.
        assertEquals("file://" + item.location, shadowOf(course).nextStartedActivity.getStringExtra(PlanPlayerActivity.ARG_VIDEO_PATH))
        settings.findViewById<View>(R.id.setting_download_rl).performClick() // 下载管理
        // Opened from the settings screen, so next() reads the activity the settings activity
        // started.
        val downloads = next(settings, DownloadActivity::class.java)
        val list = downloads.list(RxCourseDownloadedFragment::class.java)
        assertEquals(course.courseName, row(list, 0).findViewById<TextView>(R.id.downloaded_title_tv).text.toString())
        row(list, 0).performClick()
        // Clicking the course row expands it: its two rows are the course itself and its one
        // downloaded video.
        waitFor("the course's videos") { list.adapter!!.itemCount == 2 }
        assertEquals("第一章 安全生产法概述", row(list, 1).findViewById<TextView>(R.id.downloaded_child_tv).text.toString())
        row(list, 1).performClick()
        // Opening a downloaded plan video carries the plan name, which ties it back to the plan it
        // was downloaded under.
        assertEquals(plan, shadowOf(downloads).nextStartedActivity.getStringExtra("plan_name"))
        // a downloaded video of no plan (none of the app's downloads) would open in the offline player
        TaoCourseDownVideoActivity.start(downloads, item)
        val player = next(downloads, TaoCourseDownVideoActivity::class.java)
        // Three one-second main-looper steps let the offline player run; a positive progress shows
        // it is really playing the file.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertTrue(player.findViewById<CourseVideoView>(R.id.video_view).getVideoProgress() > 0)
        // The download manager's toolbar button switches the list into delete mode; the settle
        // lets the rows rebind with their delete buttons.
        downloads.findViewById<View>(R.id.next_button).performClick()
        settle(100) // 删除 shows the delete buttons
        row(list, 1).findViewById<View>(R.id.downloaded_child_delete_ib).performClick()
        // Deleting removes the file on disk as well as the database record; the query without a
        // type filter proves no record of any type remains.
        assertFalse(File(item.location).exists())
        assertTrue(Download.getDownloadItemsByGroupAndType(course.courseName, plan).isEmpty())
    }

    @Test
    fun downloadStoppedOffWifiResumesOnWifi() {
        // the server holds the request, so the download is running when the phone leaves Wi-Fi
        wifi()
        val course = coursePage()
        // While this block holds the server's lock, the download request cannot be answered, so
        // the network switch lands on a download still in progress.
        synchronized(server) {
            row(course.chapters(), 0).findViewById<View>(R.id.load_button).performClick()
            // A non-null fileDownloader is the sign that the manager has actually begun the
            // transfer.
            waitFor("the download to start") { DownloadManager.getInstance(context).fileDownloader != null }
            network(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
            // Sent to the app's own package so its connectivity receiver sees the move to mobile
            // data and stops the download.
            context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(context.packageName))
            settle(200)
        }
        // After the lock is released, the stalled request is allowed to finish or fail before the
        // stored status is checked.
        settle(2000)
        waitFor("the stopped download") { Download.getDownloadItemsByGroupAndType(course.courseName, plan).singleOrNull()?.status == 1 }
        // The stopped item's location is kept, so the resumed download can be checked to fill that
        // same file.
        val stopped = Download.getDownloadItemsByGroupAndType(course.courseName, plan).single()
        wifi()
        val downloads = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        // Page 1 of the pager holds DownloadFragment, the unfinished downloads; the settle gives
        // it time to create its view before list() needs it.
        downloads.findViewById<ViewPager>(R.id.my_pager).currentItem = 1
        settle(100)
        row(downloads.list(DownloadFragment::class.java), 0).findViewById<View>(R.id.download_button).performClick()
        waitFor("the resumed download") { Download.getDownloadItemsByGroupAndType(course.courseName, plan, 3).isNotEmpty() }
        // The resumed transfer writes the full content to the location the stopped one used.
        assertArrayEquals(video, File(stopped.location).readBytes())
    }

    @Test
    fun failedDownloadIsMarkedAndTheQueueMovesOn() {
        wifi()
        var asked = 0
        // Answers 404 for any file under this path and counts every request, so a retry of the
        // failed item would show up in asked.
        server.on("GET", "res.example/gone/{file}") { asked++; StubServer.Reply.status(404, "gone") }
        // section_id is set to the file name because getDocumentDownloadItemById looks items up by
        // that id.
        fun document(file: String, url: String) = DownloadItem().apply {
            status = 1; title = file; type = "document"; group_title = "低压电工"; section_id = file
            download_url = server.url(url)
        }
        val missing = document("missing.txt", "res.example/gone/missing.txt").also { Download.add(it) }
        Download.add(document("doc-1.txt", "res.example/document/doc-1.txt"))
        // Only the missing document is started; the second must be started by the queue itself
        // after the failure.
        Download.start(missing)
        waitFor("the next download") { Download.getDocumentDownloadItemById("doc-1.txt")?.status == 3 }
        // The failed item is marked -1 rather than left queued.
        assertEquals(-1, Download.getDocumentDownloadItemById("missing.txt").status)
        // One request in total shows the queue moved on without starting the failed item again.
        assertEquals("the failed download is not started again", 1, asked)
    }

    @Test
    fun documentsAreListedReadVotedSharedAndDownloaded() {
        wifi()
        // The document download is written to external storage, so the permission is granted
        // before the reader offers it.
        shadowOf(context).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Changing the page directly avoids going through the tab bar; the categories list lives
        // on that page.
        main.findViewById<ViewPager>(R.id.main_pager).currentItem = 3 // 文档
        val categories = main.findViewById<RecyclerView>(R.id.document_category)
        waitFor("the categories") { categories.adapter?.itemCount == 5 }
        row(categories, 1).performClick() // 低压电工
        val documents = next(main, DocumentListActivity::class.java)
        val list = documents.findViewById<RecyclerView>(R.id.recycler_view)
        // Four rows load for this category; row 1 is the text document with server id doc-1.
        waitFor("the documents") { list.adapter?.itemCount == 4 }
        assertEquals("低压电工作业教材.txt", row(list, 1).findViewById<TextView>(R.id.document_name).text.toString())
        row(list, 1).performClick()
        val reader = next(documents, DocumentReaderActivity::class.java)
        // Opening the reader is counted on the server; the test waits for doc-1's read count to
        // reach 13.
        waitFor("the read") { DocumentModule.current().reads["doc-1"] == 13 }
        reader.readsWithX5("txt")
        reader.findViewById<View>(R.id.zan_im).performClick()
        // The set must hold only this login, so one click casts exactly one vote.
        waitFor("the vote") { DocumentModule.current().votes["doc-1"] == setOf("zhangsan_work") }
        shadowOf(reader).clickMenuItem(R.id.share)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // the share board's first entry
        // The settle lets the share attempt report back; with no sharing app installed on this
        // host it ends in the failure toast.
        settle(200)
        assertEquals("分享失败,未安装应用", ShadowToast.getTextOfLatestToast())

        reader.findViewById<View>(R.id.to_download).performClick()
        waitFor("the downloaded document") { reader.findViewById<TextView>(R.id.to_download).text == "下载完成" }
        // The server's download count for doc-1 goes up when the document is downloaded from the
        // reader.
        assertEquals(4, DocumentModule.current().downs["doc-1"])
        assertArrayEquals(DocumentModule.current().documentFile("doc-1.txt"), File(Download.getDocumentDownloadItemById("doc-1").location).readBytes())
        // the downloaded document opens from the phone
        row(list, 1).performClick()
        // Opened a second time, the reader takes the local copy and still hands it to X5.
        next(documents, DocumentReaderActivity::class.java).readsWithX5("txt")
    }

    /**
     * The reader hands the document's type to the X5 reader (TbsReaderView.preOpen); with no X5 core
     * on this host, the core can't open it and the reader says so.
     */
    private fun DocumentReaderActivity.readsWithX5(type: String) {
        // This label shows once the X5 core has refused the file.
        waitFor("the reader") { findViewById<TextView>(R.id.tv).text == "暂不支持打开此类文件" }
        // The refusal must come from a TbsReaderView actually placed in the reader's container,
        // not from a check made before it.
        assertTrue(findViewById<ViewGroup>(R.id.reader).children.any { it is TbsReaderView })
        // The last message logged under the TbsReaderView tag names the file type it could not
        // open.
        assertEquals("not supported by:$type", ShadowLog.getLogsForTag("TbsReaderView").lastOrNull()?.msg)
    }
}
