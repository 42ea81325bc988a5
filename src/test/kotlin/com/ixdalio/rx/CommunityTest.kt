/*
 * Drives the community, personal, message, push and scan screens against the stub server, signed
 * in as one fixed login before every test. Most tests build an activity with Robolectric and wait
 * for its list adapter or web view to fill from the stub modules. They then act through views or
 * the JavaScript bridges, and check the next started intent or the state the stub modules
 * recorded. Two tests register a handler with server.first that returns a 500 reply on the second
 * matching request and null otherwise, then check what the retry sends.
 */
package com.ixdalio.rx

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixdalio.rx.activity.CertificationActivity
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.MyFavorActivity
import com.ixdalio.rx.activity.MyTopicActivity
import com.ixdalio.rx.activity.TopicJavaScript
import com.ixdalio.rx.activity.TopicListActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.fragment.CornerFragment
import com.ixdalio.rx.fragment.MyFavorCourseFragment
import com.ixdalio.rx.fragment.MyTopicCommentsFragment
import com.ixdalio.rx.fragment.MyTopicFragment
import com.ixdalio.rx.network.common.Comment
import android.widget.GridView
import android.widget.ListView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.AddMyTopicActivity
import com.ixdalio.rx.activity.MyCourseActivity
import com.ixdalio.rx.activity.ShareCornerActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.TopicInfoActivity
import com.ixdalio.rx.message.MessageCenterActivity
import com.ixdalio.rx.message.MessageListActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.message.MessageCategoryModel
import com.ixdalio.rx.network.message.MessageModel
import com.ixdalio.rx.push.MyPushMessageReceiver
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.scan.ScanVerifyActivity
import com.ixdalio.rx.utils.UploadUtil
import com.ixdalio.scankit.ScanKit
import android.graphics.Bitmap
import android.net.Uri
import android.widget.AbsListView
import android.widget.TextView
import java.io.File
import stubserver.StubServer
import com.ixdalio.rx.view.sendCommentView
import com.baidu.android.pushservice.PushMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.CommunityModule
import stubserver.MessageModule
import stubserver.ScanModule

/** The community, mine, messages, push and scan areas. */
@RunWith(AppTestRunner::class)
class CommunityTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val login = "13800138000"

    /**
     * Runs before each test, so every screen below sees the same login in its requests and the
     * stub modules' per-login data.
     */
    @Before
    fun signIn() {
        signInAs(login)
    }

    @Test
    fun postATopicInACorner() {
        val share = Robolectric.buildActivity(ShareCornerActivity::class.java,
            Intent(context, ShareCornerActivity::class.java).putExtra("from", "postCorner")).setup().get()
        val grid = share.findViewById<GridView>(R.id.corner_module_gv)
        // The grid is filled from the stub's corner list; the wait requires exactly three entries
        // before clicking.
        waitFor("the corners") { (grid.adapter?.count ?: 0) == 3 }
        // Position 1 is the second corner, so the started intent must carry corner-2.
        grid.performItemClick(null, 1, 1)
        val next = shadowOf(share).nextStartedActivity
        assertEquals("corner-2", next.getStringExtra("corner_id"))
        // The intent ShareCornerActivity started is reused to build the next activity, so the
        // corner id reaches it exactly as the click set it.
        val add = Robolectric.buildActivity(AddMyTopicActivity::class.java, next).setup().get()
        add.findViewById<EditText>(R.id.topic_content).setText("今天学完了电工基础")
        add.findViewById<android.view.View>(R.id.next_button).performClick()
        // The activity finishing after the next button is the sign that the post went through; the
        // stored topic is then the stub module's last entry.
        waitFor("the post") { add.isFinishing }
        val topic = CommunityModule.current().topics.last()
        assertEquals("corner-2", topic.cornerId)
        assertEquals("今天学完了电工基础", topic.content)
    }

    @Test
    fun myCoursesAndFavourites() {
        val courses = Robolectric.buildActivity(MyCourseActivity::class.java).setup().get()
        val list = courses.findViewById<ListView>(R.id.my_course_lv)
        // At least two rows, since the stub may hold more courses; only the first one's name is
        // fixed.
        waitFor("my courses") { (list.adapter?.count ?: 0) >= 2 }
        assertEquals("电工基础", (list.adapter.getItem(0) as CourseEntity).name)
    }

    @Test
    fun aPageOfMyCoursesThatFailedIsAskedForAgain() {
        // Twelve extra courses on top of the stub's own make more than one page of ten, and total
        // counts them all.
        repeat(12) { CommunityModule.current().addMyCourse(login, "more-$it") }
        val total = CommunityModule.current().myCourses(login).size
        val pages = mutableListOf<String>()
        // Each my_courses request records its page_offset; only the second request gets a 500, and
        // null lets every other request through as usual.
        server.first("GET", "api.example/my_courses") { request ->
            pages.add(request.get("page_offset"))
            if (pages.size == 2) StubServer.Reply.status(500, "busy") else null
        }
        val courses = Robolectric.buildActivity(MyCourseActivity::class.java).setup().get()
        val list = courses.findViewById<ListView>(R.id.my_course_lv)
        // The adapter's count includes the footer views, so they are subtracted to get course rows
        // only.
        fun rows() = (list.adapter?.count ?: 0) - list.footerViewsCount
        waitFor("the first page") { rows() == 10 && list.footerViewsCount == 1 }
        // Measuring and laying out with the last row selected makes the list report its last row
        // as visible, and the scroll listener is then called with the idle state as a finished
        // scroll would call it.
        fun loadMore() {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.setSelection(list.count - 1)
            list.layout(0, 0, 1080, 1920)
            courses.LvOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        }
        loadMore()
        // The wait needs both the failed second request and the footer's text, so the retry below
        // starts from the failure state.
        waitFor("the failed page") { pages.size == 2 && list.findViewById<TextView>(R.id.tv_more).text == "加载失败" }
        loadMore()
        // The retried page must bring the rest of the rows; for example, with total 14 the first
        // page holds 10 and this page the other 4.
        waitFor("the next page") { rows() == total }
        // Offsets 1, 2, 2: the retry asks for page 2 again instead of moving on to 3.
        assertEquals(listOf("1", "2", "2"), pages)
    }

    @Test
    fun topicPicturesUploadResumesAfterAFailureWithEachPictureOnce() {
        // Three small PNG files are written to the cache directory so the upload reads real image
        // files from disk.
        val pictures = (1..3).map { n ->
            File(context.cacheDir, "pic-$n.png").apply {
                val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.absolutePath
        }
        var uploads = 0
        // Only the second upload_file request fails, so the first run stops after one picture has
        // been sent.
        server.first("POST", "api.example/upload_file") { if (++uploads == 2) StubServer.Reply.status(500, "busy") else null }
        var joined: String? = null
        var failed = false
        val listener = object : UploadUtil.UploadListener {
            override fun success(images: String) { joined = images }
            override fun fail(message: String) { failed = true }
        }
        UploadUtil.upload(login, "topic", pictures, listener)
        waitFor("the failed upload") { failed }
        // The second run gets the same three paths as the first.
        UploadUtil.upload(login, "topic", pictures, listener)
        waitFor("the pictures") { joined != null }
        // Three parts for three pictures, so a picture already sent in the failed run must not be
        // listed twice.
        assertEquals(3, joined!!.split("|").size)
    }

    @Test
    fun messageCentreListReadAndOpen() {
        val centre = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        val categories = centre.findViewById<ListView>(R.id.message_lv)
        waitFor("the categories") { (categories.adapter?.count ?: 0) == 3 }
        // The category's position is found by its type, not assumed, so the order the stub returns
        // does not matter.
        val tips = (0 until 3).first { (categories.adapter.getItem(it) as MessageCategoryModel).type == "tip_msg" }
        categories.performItemClick(null, tips, tips.toLong())
        val open = shadowOf(centre).nextStartedActivity
        assertEquals("tip_msg", open.getStringExtra("TYPE"))

        val listActivity = Robolectric.buildActivity(MessageListActivity::class.java, open).setup().get()
        val list = listActivity.findViewById<ListView>(R.id.message_list_lv)
        // The wait requires exactly two messages of this type; the first must point at a topic.
        waitFor("the messages") { (list.adapter?.count ?: 0) == 2 }
        val topic = (list.adapter.getItem(0) as MessageModel)
        assertEquals("topic_info", topic.sourceType)
        list.performItemClick(null, 0, 0)
        assertEquals(TopicInfoActivity::class.java.name, shadowOf(listActivity).nextStartedActivity.component!!.className)
        // The activity starts at once, but the read mark reaches the stub later, hence a wait
        // after the immediate assertion.
        waitFor("the read mark") { MessageModule.current().isRead(login, topic.messageId) }
    }

    @Test
    fun pushNotificationOpensTheCourse() {
        // The intent is addressed to MyPushMessageReceiver directly, with title, description and a
        // JSON custom content naming a course.
        val arrived = Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED).setClass(context, MyPushMessageReceiver::class.java)
            .putExtra(PushMessageReceiver.EXTRA_TITLE, "新课上线")
            .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "电工基础")
            .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"course_info\",\"id\":\"course-1\"}")
        context.sendBroadcast(arrived)
        settle(200)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if the receiver posted no notification or more than one.
        val notification = shadowOf(manager).allNotifications.single()
        // The notification's content intent is a PendingIntent; its saved intent is sent as a
        // broadcast to play the tap on the notification.
        shadowOf(notification.contentIntent).savedIntent.let { context.sendBroadcast(it) }
        settle(200)
        val started = shadowOf(context).nextStartedActivity
        assertEquals(TaoCourseInfoActivity::class.java.name, started.component!!.className)
        assertEquals("course-1", started.getStringExtra("course_id"))
        // a link push opens the page alone, without the main screen on top of it
        manager.cancelAll()
        // Intent(arrived) copies the first push and only the custom content changes, to a link on
        // the stub server.
        context.sendBroadcast(Intent(arrived).putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT,
            "{\"type\":\"internal_url\",\"id\":\"${server.url("portal.example/notice?id=1")}\"}"))
        settle(200)
        shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent.let { context.sendBroadcast(it) }
        settle(200)
        assertEquals(WebActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        // nextStartedActivity removes each intent it returns, so null here means nothing else was
        // started after the WebActivity.
        assertEquals(null, shadowOf(context).nextStartedActivity)
    }

    @Test
    fun scanVerifyChecksTheToken() {
        // The stub hands out a token whose uuid is passed in as KEY_TOKEN; its state is read back
        // after the check.
        val token = ScanModule.current().newToken()
        val verify = Robolectric.buildActivity(ScanVerifyActivity::class.java,
            Intent(context, ScanVerifyActivity::class.java).putExtra("KEY_TOKEN", token.uuid)).setup().get()
        waitFor("the check") { verify.isFinishing }
        assertEquals(ScanModule.SCANNED, token.state)
        // Matched by the class name's ending only.
        assertTrue(shadowOf(verify).nextStartedActivity.component!!.className.endsWith("FaceAuthorizeActivity"))
    }

    /**
     * Finds the tab by its text; first throws if no tab has that title.
     */
    private fun mainTab(main: MainActivity, title: String) {
        val tabs = main.findViewById<TabLayout>(R.id.main_tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.select()
        settle(300)
    }

    @Test
    fun mineTabShowsTheUserAndItsEntries() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        mainTab(main, "我的")
        // single() fails unless exactly one UserFragment is attached after switching tabs.
        val mine = main.supportFragmentManager.fragments.filterIsInstance<com.ixdalio.rx.fragment.UserFragment>().single().requireView()
        // The course count is loaded after the view is shown, so its text is awaited before the
        // name and the clicks are checked.
        waitFor("the counts") { mine.findViewById<android.widget.TextView>(R.id.course_count)?.text?.toString() == "2 >" }
        assertEquals("张三", mine.findViewById<android.widget.TextView>(R.id.user_real_name).text.toString())
        // Each click is checked with nextStartedActivity, which removes the intent, so every
        // assertion sees only the activity from its own click.
        mine.findViewById<android.view.View>(R.id.course_layout).performClick()
        assertEquals(MyCourseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        mine.findViewById<android.view.View>(R.id.down_layout).performClick()
        assertEquals(MyFavorActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        mine.findViewById<android.view.View>(R.id.message_layout).performClick()
        assertEquals(MessageCenterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun favouriteCoursesAndTopics() {
        val favor = Robolectric.buildActivity(MyFavorActivity::class.java).setup().get()
        settle(300)
        // The favourite courses are expected at fragments[0] and the favourite topics at
        // fragments[1].
        val courses = favor.fragments[0] as MyFavorCourseFragment
        val list = courses.requireView().findViewById<ListView>(R.id.course_lv)
        waitFor("the favourite courses") { (list.adapter?.count ?: 0) >= 1 }
        assertEquals("焊接安全操作", (list.adapter.getItem(0) as CourseEntity).name)
        val topics = favor.fragments[1] as com.ixdalio.rx.fragment.MyFavorTopicFragment
        // Favourite topics are a web page, so only the loaded URL and its login_name parameter are
        // checked.
        assertTrue(shadowOf(topics.topicListWebview).lastLoadedUrl.contains("/favorTopicList.html?login_name=$login"))
    }

    @Test
    fun myTopicsAndComments() {
        val topics = Robolectric.buildActivity(MyTopicActivity::class.java).setup().get()
        settle(300)
        assertTrue(shadowOf((topics.fragments[0] as MyTopicFragment).topicListWebview).lastLoadedUrl.contains("/myTopicList.html?login_name=$login"))
        // Selecting the second tab leads the comments fragment to load its list.
        topics.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val comments = topics.fragments[1] as MyTopicCommentsFragment
        val list = comments.requireView().findViewById<ListView>(R.id.course_comment_lv)
        waitFor("my comments") { (list.adapter?.count ?: 0) >= 1 }
        assertEquals("谢谢分享！", (list.adapter.getItem(0) as Comment).content)
    }

    @Test
    fun webPageOpensTheCertificate() {
        val url = Network.h5Url + "#/m/classList/u1/$login/38"
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java).putExtra("Url", url)).setup().get()
        val view = web.findViewById<WebView>(R.id.web)
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // The certificate link is handed to the web client as a navigation, and the activity must
        // start CertificationActivity for it.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, Network.h5Url + "/certPreview?class_id=class-1&login_name=$login")
        val cert = shadowOf(web).nextStartedActivity
        assertEquals(CertificationActivity::class.java.name, cert.component!!.className)
        // The certificate page is built from the very intent the web page started.
        Robolectric.buildActivity(CertificationActivity::class.java, cert).setup()
        // the page's bridge answers the app's own pages only
        val bridge = shadowOf(view).getJavascriptInterface("android") as WebActivity.JavaScript
        // onPageStarted with the app's own URL and then another host shows that checkLogin answers
        // by the page last started.
        shadowOf(view).webViewClient.onPageStarted(view, url, null)
        assertEquals(login, bridge.checkLogin())
        shadowOf(view).webViewClient.onPageStarted(view, "https://other.example/page.html", null)
        assertEquals(null, bridge.checkLogin())
    }

    @Test
    fun scannedAddressOpensWithTheLoginNameOnlyForTheAppsOwnPages() {
        // The camera permission is granted up front so openScan goes ahead.
        shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScanManager.openScan(main)
        fun opened(address: String): Uri {
            // onScanResult on the callback openScan set is fed an address as if it had been
            // scanned.
            ScanKit.scanResult!!.onScanResult(address)
            val web = shadowOf(main).nextStartedActivity
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            return Uri.parse(web.getStringExtra("Url"))
        }
        // An address under Network.h5Url gets the login_name parameter added, and another host's
        // address gets none.
        assertEquals(login, opened(Network.h5Url + "/h5/app/notice.html").getQueryParameter("login_name"))
        assertEquals(null, opened("https://other.example/notice.html").getQueryParameter("login_name"))
    }

    @Test
    fun cornerPageRoutesItsLinks() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        mainTab(main, "圈子")
        val corner = main.supportFragmentManager.fragments.filterIsInstance<CornerFragment>().single()
        val web = corner.requireView().findViewById<WebView>(R.id.corner_webview)
        val url = shadowOf(web).lastLoadedUrl
        // The URL is passed as the assertion's message, so a failure shows what was loaded.
        assertTrue(url, url.contains("/h5.example/h5/app/corner/index.html?login_name=$login"))
        // substringBefore keeps the page's directory, so the topic link is built next to
        // index.html with target=topic_info.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url.substringBefore("index.html") + "topicInfo.html?target=topic_info&topic_id=topic-2")
        assertEquals(TopicInfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url.substringBefore("index.html") + "topicList.html?target=topic_list&corner_id=corner-1")
        val list = shadowOf(main).nextStartedActivity
        assertEquals(TopicListActivity::class.java.name, list.component!!.className)
        val topics = Robolectric.buildActivity(TopicListActivity::class.java, list).setup().get()
        // the list page's 评论 and 分享 buttons call the same bridge as the topic page
        val bridge = shadowOf(topics.findViewById<WebView>(R.id.topic_list_webview)).getJavascriptInterface("android") as TopicJavaScript
        bridge.showCommentView("topic-2")
        // The cast fails unless the bridge opened a sendCommentView dialog.
        val box = ShadowDialog.getLatestDialog() as sendCommentView
        box.findViewById<View>(com.ixdalio.app.zyjnts.hebei.R.id.close_btn).performClick()
        // Pressing the send button with empty text only shows this toast and stores nothing.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        box.comment_text.setText("说得好")
        box.findViewById<View>(com.ixdalio.app.zyjnts.hebei.R.id.close_btn).performClick()
        waitFor("the comment") { CommunityModule.current().comments("topic", "topic-2").any { it.content == "说得好" } }
        bridge.setShare("topic-2", "电工经验", "摘要", "", "")
        val board = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The share dialog's labels are read from its list adapter; indexOf finds the
        // share-to-corner entry whatever the order.
        val items = (0 until board.listView.adapter.count).map { board.listView.adapter.getItem(it).toString() }
        shadowOf(board).clickOnItem(items.indexOf("分享到圈子"))
        val share = shadowOf(topics).nextStartedActivity
        assertEquals(ShareCornerActivity::class.java.name, share.component!!.className)
        // business_id carries the topic id given to setShare.
        assertEquals("topic-2", share.getStringExtra("business_id"))
    }
}
