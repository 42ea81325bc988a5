/*
 * Shows one course with an embedded video player, a description/chapter tab pager, a comment bar,
 * a buy or join button and a favourite toggle, and records study progress while paid videos play.
 * getCourseInfo loads the course asynchronously, and updateView then builds the tabs. A cover tap
 * or a chapter tap goes to playFreeVideo for a course that is not bought, which plays entries of
 * freeVideos straight from their URL. For a bought course it goes to playVideo, where getVideo
 * picks an index into videos and playWithRealUrl fetches the section's real URL and face-check
 * times. Player callbacks drive the rest: onProgress feeds playProcess into the 30-unit server
 * heartbeat, the 180-unit local record and the face checks, and onPlayFinish saves progress,
 * refreshes the chapters and offers the next section. The video lists, the freeIndex and
 * videoIndex cursors, and the course field are shared by all of these paths; nulling videos forces
 * the lists to be rebuilt on next use.
 */
package com.ixdalio.rx.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixdalio.face.BaiduFace
import com.ixdalio.loading.hideLoading
import com.ixdalio.loading.listPageLoading
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.extensions.display
import com.ixdalio.rx.extensions.hideBar
import com.ixdalio.rx.extensions.showBar
import com.ixdalio.rx.face.FaceKit
import com.ixdalio.rx.fragment.TaoCourseChapterFragment
import com.ixdalio.rx.fragment.TaoCourseDescFragment
import com.ixdalio.rx.fragment.TaoCoursePackageFragment
import com.ixdalio.rx.helper.RxDbHelp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.network.course.SectionInfoModel
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.githang.statusbar.StatusBarCompat
import com.google.android.material.appbar.AppBarLayout
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max

import kotlinx.android.synthetic.main.activity_tao_course_info.*

import q.rorbin.badgeview.QBadgeView

/**
 * The chapter fragment reports taps through onListFragmentInteraction, and the embedded player
 * reports progress, finish, errors, orientation and picture-in-picture requests through the
 * VideoPlayCallback overrides further down.
 */
class TaoCourseInfoActivity : AppCompatActivity(), TaoCourseChapterFragment.OnListFragmentInteractionListener,
    SuperVideoPlayer.VideoPlayCallback {
    /**
     * Set to this activity in onCreate and used wherever a Context is needed for toasts, dialogs,
     * user lookups and the local record database.
     */
    private lateinit var context: Context
    /**
     * Assigned only in updateView, after a course has loaded; every play path reads
     * pageAdapter.fragments, so no video can be started before the first successful info request.
     */
    private lateinit var pageAdapter: PageAdapter
    /**
     * Read from the "course_id" extra, or empty when that extra is absent; getRecord returns null
     * for a blank course id.
     */
    private lateinit var courseId: String
    /**
     * Null until ApiCourse.info succeeds; getCourseInfo and refreshChapter both replace it, and
     * most click handlers do nothing while it is null.
     */
    private var course: CourseInfoModel.CourseModel? = null
    lateinit var badgeView: QBadgeView
    /**
     * Holds the last local record looked up by getRecord or created by saveRecord; saveRecord
     * overwrites its fields and saves it again, so one object can be saved repeatedly.
     */
    private var courseRecord: CourseRecord? = null
    /**
     * The course preview (if any) followed by every free section in chapter order; built lazily by
     * rebuildVideoData, and a null value means it is rebuilt on next use.
     */
    private var freeVideos: MutableList<Video>? = null
    /**
     * Every section of every chapter in chapter order, without the preview, so freeIndex and
     * videoIndex index different lists; videoIndex must point into this list before saveProgress
     * or saveRecord read from it.
     */
    private var videos: MutableList<Video>? = null
    /**
     * Start of the current study session, sent with each saveProgress call; it is set on resume
     * only when null and whenever a paid video starts, and cleared after a successful
     * saveProgress.
     */
    private var startTime: Date? = null
    /**
     * Minus one means no free video has played yet; getFreeVideo pre-increments it, so the first
     * sequential request returns the entry at index zero.
     */
    private var freeIndex: Int = -1
    /**
     * Minus one means no paid section is selected; getVideo and getNextVideo move it, and
     * onProgress promotes minus one to zero once a bought course has videos.
     */
    private var videoIndex: Int = -1
    /**
     * Mirrors the course's favourite flag and changes only after a favour request succeeds;
     * onPrepareOptionsMenu picks the menu icon from it.
     */
    private var isFavor: Boolean = false
    /**
     * Captured in onPrepareOptionsMenu so switchScreen can hide every menu item in landscape and
     * show them again in portrait.
     */
    private var currentMenu: Menu? = null
    /**
     * Tracks which layout was last applied by setPortraitView or setLandscapeView, not the
     * physical device orientation.
     */
    private var portrait: Boolean = true
    /**
     * Last duration reported by the player; saveRecord multiplies it by 1000 before formatting it
     * as a length, so it is treated as seconds.
     */
    private var videoDuration: Int = 0
    /**
     * Last playback position from onProgress; used for saving records, the 180-unit record timer
     * and the retry in onPlayFinish.
     */
    private var playProcess: Int = 0
    /**
     * Any message resets the orientation to UNSPECIFIED, so after switchScreen forces portrait the
     * screen may rotate freely again once the delayed message fires.
     */
    private val screenHandler = Handler {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        true
    }
    /**
     * The "from" extra, URL-encoded as UTF-8, or empty when the extra is missing; it is passed to
     * both course info requests.
     */
    private lateinit var from: String
    /**
     * Empty when the course is not opened from a package; it is sent with every progress and
     * heartbeat request and is part of the key for local records.
     */
    private var packageId = ""
    /**
     * Set only by onPlayFinish; saveProgress reports its result here, and the success handler
     * clears the field so later saves do not call refreshChapter again.
     */
    private var onSaveProgressListener: OnSaveProgressListener? = null
    /**
     * Formats startTime for saveProgress with a fixed pattern and locale, independent of the
     * device's locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    /**
     * The Int codes below are what getFreeVideo returns instead of a Video; playFreeVideo tells
     * them apart with a when on the Any result.
     */
    companion object {

        private const val TAG = "TaoCourseInfoActivity"

        /**
         * 无可试看视频和免费视频
         */
        private const val NO_PREVIEW_AND_FREE_VIDEO = 0
        /**
         * 免费视频列表播放完成
         */
        private const val FREE_VIDEO_ALL_PLAYED = 1


        /**
         * 视频地址为空
         */
        private const val FREE_VIDEO_URL_NULL = 2
    }

    /**
     * Only sets up the views and listeners here; getCourseInfo runs asynchronously, so every
     * listener must cope with course still being null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_course_info)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.course_info_back)
        }
        context = this@TaoCourseInfoActivity
        // Starts locked to portrait; the later switchScreen back to portrait releases this lock
        // again after two seconds.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setPortraitView()
        toolbar.setNavigationOnClickListener {
            // In the portrait layout the toolbar arrow behaves like Back, which can save progress
            // before finishing; in landscape it only returns to portrait.
            if (portrait && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                onBackPressed()
            } else {
                switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
        }
        courseId = intent.getStringExtra("course_id") ?: ""
        packageId = intent.getStringExtra("package_id") ?: ""
        // The encoded value is what ApiCourse.info receives in both getCourseInfo and
        // refreshChapter.
        try {
            from = if (intent.hasExtra("from"))
                URLEncoder.encode(intent.getStringExtra("from"), "utf-8")
            else
                ""
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Player options are set before getCourseInfo so they already apply to the first play
        // call.
        video_view.enableTouchBackForward(false)
        video_view.enablePlaySpeed(false)
        video_view.firstPlay()
        getCourseInfo()
        // Back on the comment field clears focus only when it is blank, so the focus listener
        // collapses the editor; typed text keeps it open.
        comment_text.setBackListener {
            if (comment_text.text.isNullOrBlank()) {
                comment_text.clearFocus()
            }
        }
        // Losing focus collapses the editor and brings back the tool bar; the buy button is shown
        // again only while the course is unknown or not bought.
        comment_text.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                comment_text.visibility = View.GONE
                comment_btn.visibility = View.INVISIBLE
                buy_button.visibility = if (course == null || !course!!.isBuy) View.VISIBLE else View.GONE
                comment_tool_layout.visibility = View.VISIBLE
            }
        }
        // Any touch on the root closes the editor, discards the draft and hides the keyboard;
        // returning false lets the touch still reach the views underneath.
        root.setOnTouchListener { _, _ ->
            comment_text.clearFocus()
            comment_text.setText("")
            hideSoftInput()
            false
        }
        // The badge gets a grey background, a top-end position and 9-point text here, and is not
        // touched again in this class.
        badgeView = QBadgeView(context)
        badgeView.setBadgeBackgroundColor(R.color.color_B4B4B4)
        badgeView.badgeGravity = Gravity.TOP or Gravity.END
        badgeView.setBadgeTextSize(9f, true)
        // Opening the editor makes the buy button INVISIBLE, which keeps its space, while the tool
        // layout is GONE; the focus listener reverses both.
        comment_tool_layout.setOnClickListener {
            comment_text.visibility = View.VISIBLE
            comment_btn.visibility = View.VISIBLE
            comment_text.requestFocus()
            showSoftInput()
            buy_button.visibility = View.INVISIBLE
            comment_tool_layout.visibility = View.GONE
        }
        comment_btn.setOnClickListener { view ->
            RXAnalyties.onEvent(this@TaoCourseInfoActivity, view, "ADD_COMMENT")
            // A blank comment shows an error on the field; for a user who is not logged in the tap
            // does nothing further.
            val comment_string = comment_text.text.toString()
            if (comment_string.isBlank()) {
                comment_text.error = "评论内容不能为空"
            } else {
                if (UserManager.isLogin(context)) {
                    val loginName = UserManager.getLoginName(context)
                    val nickName = UserManager.getNickName(context)
                    commitComment(courseId, comment_string, loginName, nickName)
                    hideSoftInput()
                }
            }
        }
        // Only a logged-in user with a loaded course gets a response: when isShowBuy is true a
        // dialog says the course cannot be joined, otherwise addFreeGoods joins it for free.
        buy_button.setOnClickListener { view ->
            RXAnalyties.onEvent(context as Activity, view, "ADD_ORDER")
            if (UserManager.isLogin(context)) {
                if (course != null) {
                    if (course!!.isShowBuy) {
                        showCannotAddDialog()
                    } else {
                        addFreeGoods()
                    }
                }
            }
        }
        // Package courses with no preview, or already bought, ignore the tap; otherwise an
        // unbought course plays its next free video, and a bought one calls playVideo with only
        // the course id, so getVideo chooses the first unfinished section.
        cover_layout.setOnClickListener {
            if (course != null) {
                if ("package" == course!!.type) {
                    if (course!!.preview.isNullOrEmpty() || course!!.isBuy) {
                        return@setOnClickListener
                    }
                }
                if (!course!!.isBuy) {
                    playFreeVideo()
                } else {
                    val id = course!!.id
                    playVideo(id)
                }
            }
        }
        // Replay restarts from the beginning: freeIndex goes back to minus one so the next
        // getFreeVideo call yields the first free entry, and for bought courses getVideo's scan
        // overwrites videoIndex when the course has sections.
        replay_btn.setOnClickListener {
            if (course != null) {
                if (!course!!.isBuy) {
                    freeIndex = -1
                    playFreeVideo()
                } else {
                    videoIndex = -2
                    val id = course!!.id
                    playVideo(id)
                }
            }
        }
    }

    /**
     * Shown both for courses that cannot be joined and for locked sections tapped in the chapter
     * list.
     */
    private fun showCannotAddDialog() {
        AlertDialog.Builder(this@TaoCourseInfoActivity)
            .setMessage("课程暂时无法加入，请联系管理员")
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * 添加免费课程
     */
    private fun addFreeGoods() {
        // Joins the course for free; on success it shows the server's text and reloads the course
        // info so isBuy and the button state update, while failures only show a toast.
        val loginName = UserManager.getLoginName(context)
        val userId = UserManager.getUserId(context)
        ApiCourse.addFreeGoods(loginName, userId, courseId, object : Network.OnResponseStringListener {
            override fun onSuccess(text: String) {
                ToastUtils.showToast(this@TaoCourseInfoActivity.context, text)
                getCourseInfo()
            }

            override fun onFailure(status: Int, message: String) {
                ToastUtils.showToast(this@TaoCourseInfoActivity.context, "$status $message")
            }

            override fun onError(message: String) {
                ToastUtils.showToast(this@TaoCourseInfoActivity.context, message)
            }
        })
    }

    /**
     * 请求新版本保存进度
     */
    private fun saveProgress(playPosition: Int) {
        // Reports playPosition for the section at videoIndex; the outcome goes to
        // onSaveProgressListener, which onPlayFinish uses to chain a chapter refresh.
        if (videos != null) {
            val video = videos!![videoIndex]
            if (video != null) {
                // Entries without a section id report their chapter id instead.
                val sectionId = if (!video.sectionId.isBlank())
                    video.sectionId
                else
                    video.chapterId

                val loginName = UserManager.getLoginName(context)
                // When startTime is null, the session start is sent as the current time.
                ApiCourse.saveProgress(loginName, courseId, sectionId, packageId, playPosition.toDouble(), dateFormat.format(startTime ?: Date()), object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        Log.d("saveProgress", "onSuccess")
                        onSaveProgressListener?.onSaveSuccess()
                        startTime = null
                    }

                    override fun onFailure(status: Int, message: String) {
                        Log.d("saveProgress", "onFailure $status $message")
                        onSaveProgressListener?.onSaveFail(message)
                    }

                    override fun onError(message: String) {
                        Log.d("saveProgress", "onError $message")
                        onSaveProgressListener?.onSaveFail(message)
                    }
                })
            }
        }
    }

    /**
     * Clears both the cover and the tip so the player is visible before a new video starts.
     */
    private fun hideOverlayout() {
        cover_layout.visibility = View.GONE
        tip_layout.visibility = View.GONE
    }

    /**
     * startTime is set only when null, so a session that has not been saved yet keeps its original
     * start time across pause and resume.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("淘课详情")
        RXAnalyties.onResume(this@TaoCourseInfoActivity, "淘课详情")
        video_view.onResume()
        if (startTime == null) {
            startTime = Date()
        }
    }

    /**
     * Saves progress before super.onPause, but not while next_pb is visible; it then forces
     * portrait, whose delayed unlock is scheduled through screenHandler.
     */
    override fun onPause() {
        if (next_pb.visibility != View.VISIBLE) {
            saveRecord(videoDuration, playProcess)
        }
        super.onPause()
        MobclickAgent.onPageEnd("淘课详情")
        RXAnalyties.onPuase(this@TaoCourseInfoActivity, "淘课详情")
        switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        video_view.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        video_view.onDestroy()
    }

    /**
     * Only this exact pair of request and result codes pauses the player and reloads the course;
     * any other result is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            TAG,
            "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data"
        )
        if (requestCode == 10000 && resultCode == 176) {
            video_view.onPause()
            getCourseInfo()
        }
    }

    /**
     * 返回键保存进度
     */
    fun saveProgressWhenBack() {
        // Shows a blocking spinner and finishes the activity only after the save succeeds; on
        // failure a non-cancelable dialog offers only a retry, which calls this method again, so
        // leaving requires a successful save.
        if (videos != null) {
            val video = videos!![videoIndex]
            if (video != null) {
                val sectionId = if (!video.sectionId.isBlank())
                    video.sectionId
                else
                    video.chapterId

                progressbar_login.visibility = View.VISIBLE
                val loginName = UserManager.getLoginName(context)
                ApiCourse.saveProgress(loginName, courseId, sectionId, packageId, playProcess.toDouble(), dateFormat.format(startTime ?: Date()), object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        Log.d("saveProgress---", "onSuccess")
                        progressbar_login.visibility = View.GONE
                        finish()
                    }

                    override fun onFailure(status: Int, message: String) {
                        Log.d("saveProgress---", "onFailure $status $message")
                        progressbar_login.visibility = View.GONE
                        AlertDialog.Builder(this@TaoCourseInfoActivity)
                            .setTitle("提示")
                            .setMessage("进度提交失败，$message")
                            .setCancelable(false)
                            .setPositiveButton("重新提交") { _, _ ->
                                saveProgressWhenBack()
                            }
                            .show()
                    }

                    override fun onError(message: String) {
                        Log.d("saveProgress---", "onError $message")
                        progressbar_login.visibility = View.GONE
                        AlertDialog.Builder(this@TaoCourseInfoActivity)
                            .setTitle("提示")
                            .setMessage("进度提交失败，$message")
                            .setCancelable(false)
                            .setPositiveButton("重新提交") { _, _ ->
                                saveProgressWhenBack()
                            }
                            .show()
                    }
                })
            }
        }
    }

    /**
     * The flag on the application object is cleared before anything else. When a paid section is
     * selected and its status is not "已学完", the save replaces the back action, and the activity is
     * finished by saveProgressWhenBack instead.
     */
    override fun onBackPressed() {
        RxApplication.isBack = false
        if (videos != null && videoIndex != -1) {
            if (videos == null) {
                return
            }
            val video = videos!![videoIndex]
            if (video == null) {
                return
            }
            // A null rawSection also fails this comparison, so entries without section data are
            // saved too.
            if (video.rawSection?.studyStatus != "已学完") {
                saveProgressWhenBack()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Back in landscape only returns to portrait. Returning true without calling super means the
     * key is not tracked, so onBackPressed is not reached for that press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (!portrait || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                return true
            } else {
                // Same save-before-leave rule as onBackPressed; sections with status "已学完" fall
                // through to the default Back handling.
                if (videos != null && videoIndex != -1) {
                    val video = videos!![videoIndex]
                    if (video.rawSection?.studyStatus != "已学完") {
                        saveProgressWhenBack()
                        return true
                    }
                }
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Landscape hides the system bars, enlarges the player and hides every menu item; it stops
     * early when no menu exists yet. Portrait reverses this, and removing message zero before
     * posting it again restarts the two-second unlock instead of stacking several unlocks.
     */
    private fun switchScreen(requestedOrientation: Int) {
        this.requestedOrientation = requestedOrientation
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideBar(window)
            setLandscapeView()
            if (currentMenu == null) {
                return
            }
            for (i in 0 until currentMenu!!.size()) {
                currentMenu!!.getItem(i).isVisible = false
            }
        } else {
            if (currentMenu != null) {
                for (i in 0 until currentMenu!!.size()) {
                    currentMenu!!.getItem(i).isVisible = true
                }
            }
            showBar(window)
            setPortraitView()
            screenHandler.removeMessages(0)
            screenHandler.sendEmptyMessageDelayed(0, 2000)
        }
    }

    /**
     * Sizes the player to 16:9 of the screen width with integer maths; for example a width of 1080
     * gives 9720 / 16 = 607 pixels of height.
     */
    private fun setPortraitView() {
        portrait = true
        container.visibility = View.VISIBLE
        bootom_layout.visibility = View.VISIBLE
        // While the expired panel is shown, the bottom action bar stays hidden even in portrait.
        if (expiried_ll.visibility == View.VISIBLE) {
            bootom_layout.visibility = View.GONE
        }
        val lp = video_layout.layoutParams as AppBarLayout.LayoutParams
        lp.width = display().widthPixels
        lp.height = lp.width * 9 / 16
        Log.i("====", "${lp.height} ${lp.width}")
        // These scroll flags let the app bar collapse the player as the tab content scrolls.
        lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        video_layout.layoutParams = lp
    }

    /**
     * Fills the whole display and drops the SCROLL flag, so the app bar cannot scroll the
     * full-screen player away.
     */
    private fun setLandscapeView() {
        portrait = false
        container.visibility = View.GONE
        bootom_layout.visibility = View.GONE
        val lp = video_layout.layoutParams as AppBarLayout.LayoutParams
        lp.width = display().widthPixels
        lp.height = display().heightPixels
        lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        video_layout.layoutParams = lp
    }

    /**
     * Applies the layout from the reported orientation, for example after a sensor rotation once
     * screenHandler has unlocked it, without touching the menu or the orientation lock.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.i("==========", "${newConfig.orientation}")
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                hideBar(window)
                setLandscapeView()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                showBar(window)
                setPortraitView()
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * For an unbought course only sections marked isFreePlay play, looked up in freeVideos; other
     * sections show the cannot-join dialog.
     */
    override fun onListFragmentInteraction(chapter: CourseInfoModel.ChapterModel, section: CourseInfoModel.SectionModel) {
        if (course != null) {
            if (!course!!.isBuy) {
                if (section.isFreePlay) {
                    val chapterId = chapter.id
                    val sectionId = section.id
                    playFreeVideo(chapterId, sectionId)
                    app_bar.setExpanded(true)
                } else {
                    showCannotAddDialog()
                }
            } else {
                // Progress is saved while videoIndex still points at the old section, before
                // getVideo moves it to the tapped one.
                saveRecord(videoDuration, playProcess)
                val url = section.video ?: ""
                // Sections with status "已学完" restart at zero; others resume at the server's
                // studyTime. checkFirstPlayStatus is false because firstPlay has already been
                // called here.
                video_view.firstPlay(section.studyStatus != "已学完")
                val position = if (section.studyStatus == "已学完")
                    0.0
                else
                    section.studyTime.toDouble()
                playVideo(course!!.id, chapter.id, section.id, url, position, false)
                app_bar.setExpanded(true)
            }
        }
    }

    /**
     * Stops when the position is under one, the course is unknown or not bought. Otherwise it
     * posts the progress for an unfinished current section, then stores a local record keyed by
     * course, chapter, section and package.
     */
    private fun saveRecord(videoDuration: Int, process: Int) {
        if (process < 1) {
            return
        }
        if (course == null) {
            return
        }
        if (!course!!.isBuy) {
            return
        }
        if (videos != null && videos!![videoIndex].rawSection?.studyStatus != "已学完") {
            saveProgress(process)
        }
        if (courseRecord == null) {
            courseRecord = CourseRecord()
        }
        if (videos == null || videos!!.size <= 0) {
            return
        }
        val video = videos!![videoIndex]
        courseRecord?.apply {
            courseId = course!!.id
            courseName = course!!.name
            courseLogo = course!!.imageUrl
            packageId = this@TaoCourseInfoActivity.packageId
            chapterId = video.chapterId
            sectionId = video.sectionId
            courseLength = TimeUtils.getShortTimeStr(videoDuration * 1000L)
            playPosition = process.toFloat()
            // Adding five to the position counts the last few units as done: 50 of 200 gives 55 /
            // 200 * 100 = 27.5, which rint rounds to 28; 95 of 100 gives 100. A duration of zero
            // gives Infinity, which becomes Int.MAX_VALUE and is clamped to 100.
            var progress = Math.rint(((process.toFloat() + 5) / videoDuration.toFloat() * 100).toDouble()).toInt()
            // A finished video stores position zero, so the next play from the record starts over.
            if (progress >= 100) {
                playPosition = 0f
                progress = 100
            }
            if (progress < 0) {
                progress = 0
            }
            // Once a record reaches "100%", later lower positions never reduce the stored
            // percentage.
            if ("100%" == this.playProgress)
                playProgress = "100%"
            else this.playProgress = "$progress%"
            // The creation time uses the default locale here, unlike dateFormat.
            create_time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            RxDbHelp.getHelper(context).save(this)
        }
    }

    /**
     * With no ids it plays the next free entry in order; with ids it jumps to that section. In
     * both cases it plays the URL directly from position zero, without the sectionInfo request
     * that paid videos use.
     */
    private fun playFreeVideo(chapterId: String = "", sectionId: String = "") {
        val result = getFreeVideo(chapterId = chapterId, sectionId = sectionId)
        when (result) {
            is Video -> {
                hideOverlayout()
                // The preview entry is always marked free, so this check only applies when a
                // non-free entry is returned.
                if (course != null && !course!!.isBuy && !result.isFreePlay) {
                    showCannotAddDialog()
                    return
                }
                // Index one is a chapter list only for ordinary courses; package and "s_c_c"
                // courses have a different tab or no second tab at all.
                if (pageAdapter.fragments.size > 1) {
                    if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                        (pageAdapter.fragments[1] as TaoCourseChapterFragment).updateCurrentItem(result.chapterId, result.sectionId)
                    }
                }

                //重置后台看视频标记
                startProgressTime = 0
                // Zeroing both heartbeat counters means checkTime measures from the start of this
                // free video.
                lastTime = 0
                val headers: MutableMap<String, String> = HashMap()
                headers["Referer"] = "https://portal.example/"
                video_view.playCourseVideo(result.url, 0, result.rawSection?.name, headers)
            }
            // Each Int code from getFreeVideo becomes a tip; after the last free entry the tip
            // also shows the replay button.
            FREE_VIDEO_URL_NULL -> showTip("视频异常,无法播放")
            NO_PREVIEW_AND_FREE_VIDEO -> showTip("暂无可试看视频,您可以购买课程后学习")
            FREE_VIDEO_ALL_PLAYED -> {
                cover_layout.visibility = View.GONE
                tip_layout.visibility = View.VISIBLE
                tip_text.text = "购买后可观看完整视频"
                replay_btn.visibility = View.VISIBLE
                next_pb.visibility = View.GONE
            }
        }
    }

    /**
     * Asks the user to join the course; courses that need buying, or an unknown course, go to the
     * payment order, and the rest are joined for free. Nothing happens for a user who is not
     * logged in.
     */
    private fun unBuyPlayTips() {
        AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("将课程加入学习后观看视频")
            .setPositiveButton("加入学习") { dialog, _ ->
                // 判断此课程是新格式的免费课程还是淘课
                if (UserManager.isLogin(context)) {
                    if (course == null || course!!.isShowBuy) {
                        val loginName = UserManager.getLoginName(context)
                        Payment.courseOrder(this, loginName, courseId)
                    } else {
                        addFreeGoods()
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Shows the cover with a tip over the player; the replay button stays hidden unless requested.
     */
    private fun showTip(text: String, showReplay: Boolean = false) {
        tip_layout.visibility = View.VISIBLE
        tip_text.text = text
        replay_btn.visibility = if (showReplay) View.VISIBLE else View.GONE
        next_pb.visibility = View.GONE
        cover_layout.visibility = View.VISIBLE
    }

    /**
     * Builds both lists only when either one is null, so setting videos to null is enough to force
     * a rebuild from the current course. One Video object is shared by both lists, so changing its
     * position affects both.
     */
    private fun rebuildVideoData() {
        if (freeVideos == null || videos == null) {
            freeVideos = ArrayList()
            videos = ArrayList()
            course?.let { course ->
                if (!course.preview.isNullOrBlank()) {
                    freeVideos?.apply {
                        add(
                                Video(
                                        courseId = course.id,
                                        chapterId = "",
                                        sectionId = "",
                                        url = course.preview,
                                        isFreePlay = true
                                )
                        )
                    }
                }
                // A course without chapters ends up with at most the preview in freeVideos and an
                // empty videos list.
                course.chapters ?: return@let
                course.chapters.forEach {
                    it.sections.forEach { section ->
                        val video = Video(
                                courseId = course.id ?: "",
                                chapterId = it.id ?: "",
                                sectionId = section.id ?: "",
                                url = section.video ?: "",
                                isFreePlay = section.isFreePlay,
                                position = section.studyTime.toFloat(),
                                rawSection = section
                        )
                        if (section.isFreePlay) {
                            freeVideos?.apply {
                                add(
                                        video
                                )
                            }
                        }
                        videos?.apply {
                            add(video)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sequential mode pre-increments freeIndex; with a preview and one free section, calls return
     * index zero, index one, then FREE_VIDEO_ALL_PLAYED, and freeIndex stays past the end until
     * replay resets it.
     */
    private fun getFreeVideo(chapterId: String = "", sectionId: String = ""): Any {
        rebuildVideoData()
        freeVideos ?: return NO_PREVIEW_AND_FREE_VIDEO
        if (freeVideos!!.size == 0) {
            return NO_PREVIEW_AND_FREE_VIDEO
        }

        if (chapterId.isBlank() || sectionId.isBlank()) {
            freeIndex++
            if (freeIndex >= freeVideos!!.size) {
                return FREE_VIDEO_ALL_PLAYED
            }
            val video = freeVideos!![freeIndex]

            return if (video.url.isNullOrEmpty()) {
                FREE_VIDEO_URL_NULL
            } else {
                video
            }
        } else {
            // A targeted hit also moves freeIndex, so the next sequential request continues after
            // the chosen section.
            for ((i, video) in freeVideos!!.withIndex()) {
                if (video.chapterId == chapterId && video.sectionId == sectionId) {
                    freeIndex = i
                    return if (video.url.isNullOrEmpty()) {
                        FREE_VIDEO_URL_NULL
                    } else {
                        video
                    }
                }
            }
        }
        // Reached only when the requested chapter and section pair is not among the free entries.
        return NO_PREVIEW_AND_FREE_VIDEO
    }

    /**
     * Runs only for a bought course or one not loaded yet. A Video result starts playback, a
     * String result is shown as a tip, and the Int result (minus one from getVideo) means earlier
     * sections are not finished.
     */
    private fun playVideo(courseId: String, chapterId: String = "", classId: String = "", url: String = "", position: Double = 0.0, checkFirstPlayStatus: Boolean = true) {
        if ((course == null) || course!!.isBuy) {
            val result = getVideo(courseId, chapterId = chapterId, classId = classId, url = url, position = position)
            when (result) {
                is Video -> {
                    hideOverlayout()
                    if (pageAdapter.fragments.size > 1) {
                        if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                            (pageAdapter.fragments[1] as TaoCourseChapterFragment).updateCurrentItem(result.chapterId, result.sectionId)
                        }
                    }
                    if (checkFirstPlayStatus) {
                        video_view.firstPlay(result.rawSection?.studyStatus != "已学完")
                    }
                    // Sections with status "已学完" restart at zero; any other entry, including ones
                    // without section data, resumes at its stored position.
                    playWithRealUrl(courseId, result.sectionId, if (result.rawSection?.studyStatus != "已学完") result.position.toInt() else 0)
                    // Each newly started paid video begins a new study session for saveProgress.
                    startTime = Date()
                }
                is String -> {
                    showTip(result)
                }
                is Int -> {
                    ToastUtils.showToast(context, "请按顺序学习")
                }
            }
        } else {
            showCannotAddDialog()
        }
    }

    /**
     * At the end of the list getNextVideo returns a String, which is shown with the replay button;
     * otherwise the next section plays with the same resume rules as playVideo.
     */
    private fun playNextVideo() {
        val result = getNextVideo()
        when (result) {
            is Video -> {
                hideOverlayout()
                if (pageAdapter.fragments.size > 1) {
                    if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                        (pageAdapter.fragments[1] as TaoCourseChapterFragment).updateCurrentItem(result.chapterId, result.sectionId)
                    }
                }
                video_view.firstPlay(result.rawSection?.studyStatus != "已学完")
                playWithRealUrl(courseId, result.sectionId, if (result.rawSection?.studyStatus != "已学完") result.position.toInt() else 0)
                startTime = Date()
                cover_layout.visibility = View.GONE
            }
            is String -> {
                cover_layout.visibility = View.GONE
                tip_layout.visibility = View.VISIBLE
                tip_text.text = result
                replay_btn.visibility = View.VISIBLE
                next_pb.visibility = View.GONE
            }
        }
    }

    /**
     * Without a target it picks the first section whose status is neither "已学习" nor "已学完", and
     * picks index zero when none qualifies. With a target it enforces the study order and returns
     * a new Video, not the list entry.
     */
    private fun getVideo(courseId: String, chapterId: String = "", classId: String = "", url: String = "", position: Double = 0.0): Any {
        rebuildVideoData()
        if (videos!!.size <= 0) {
            return "课程即将更新"
        }
        // 判断固定章节ID，如果没有则播放第一个未学完的视频，全部学完则播放第一个
        if (chapterId.isBlank() || classId.isBlank()) {
            var found = false
            for ((i, video) in videos!!.withIndex()) {
                if (video.rawSection?.studyStatus == "已学习" || video.rawSection?.studyStatus == "已学完") {
                    continue
                }
                videoIndex = i
                // In untargeted mode playProcess starts at the chosen section's stored position,
                // so an early pause can save it again.
                playProcess = video.position.toInt()
                found = true
                break
            }
            // 如果所有视频都播放完毕，则显示第一个
            if (!found) {
                videoIndex = 0
            }
            return videos!![videoIndex]
        } else {
            // The record for the target section is looked up before the index scan; the later
            // position comparison relies on it.
            courseRecord = getRecord(courseId, chapterId, classId)
            var isLearnedBefore = true
            for ((i, video) in videos!!.withIndex()) {
                if (video.chapterId == chapterId && video.sectionId == classId) {
                    // 目标小节之前的小节都须已学习或已学完
                    for ((j, before) in videos!!.withIndex()) {
                        if (j >= i) break
                        if (before.rawSection?.studyStatus == "已学习" || before.rawSection?.studyStatus == "已学完") {
                            isLearnedBefore = true
                        } else {
                            isLearnedBefore = false
                            break
                        }
                    }
                    // When the target is not in the list at all, isLearnedBefore stays true and
                    // videoIndex keeps its old value.
                    break
                }
            }

            if (!isLearnedBefore) {
                return -1
            }
            for ((i, video) in videos!!.withIndex()) {
                if (video.chapterId == chapterId && video.sectionId == classId) {
                    videoIndex = i
                    break
                }
            }
            val tempVideo: Video
            if (courseRecord == null) {
                tempVideo = Video(
                        courseId = courseId,
                        chapterId = chapterId,
                        sectionId = classId,
                        url = url,
                        position = position.toFloat(),
                        isFreePlay = false
                )
            } else {
                playProcess = courseRecord!!.playPosition.toInt()
                // Resumes from the later of the local record and the requested position; for
                // example a record at 120 and a server position of 90 gives 120.
                val p = if (courseRecord!!.playPosition > position) {
                    courseRecord!!.playPosition
                } else {
                    position.toFloat()
                }
                tempVideo = Video(
                        courseId = courseId,
                        chapterId = chapterId,
                        sectionId = classId,
                        url = url,
                        position = p,
                        isFreePlay = false
                )
            }
            return tempVideo
        }
    }

    /**
     * Advances videoIndex by one and highlights the new section; the result is the shared list
     * entry itself, so its position is updated in place.
     */
    private fun getNextVideo(): Any {
        rebuildVideoData()
        // At or past the last index nothing advances and the replay message is returned.
        if (videoIndex >= (videos!!.size - 1)) {
            return "意犹未尽,再看一遍!"
        }
        videoIndex++
        val result = videos!![videoIndex]
        if (pageAdapter.fragments.size > 1) {
            if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                (pageAdapter.fragments[1] as TaoCourseChapterFragment).updateCurrentItem(result.chapterId, result.sectionId)
            }
        }
        courseRecord  = getRecord(courseId, result.chapterId, result.sectionId)
        if (courseRecord != null){
            // Takes the later of the local record's position and the list's studyTime, and writes
            // it back into the shared entry.
            result.position = max(courseRecord!!.playPosition,result.position)
        }
        return result
    }

    /**
     * A blank course id gives null; when either the chapter id or the section id is blank the
     * record is looked up for the whole course, otherwise for that exact section. Both lookups are
     * scoped by packageId.
     */
    private fun getRecord(courseId: String, chapterId: String = "", classId: String = ""): CourseRecord? {
        if (courseId.isBlank()) {
            return null
        }
        return if (chapterId.isBlank() || classId.isBlank()) {
            RxDbHelp.getHelper(context).getRecordById(courseId, packageId)
        } else {
            RxDbHelp.getHelper(context).getCourseRecordByCourseIdChapterIdSectionId(courseId, chapterId, classId, packageId)
        }
    }

    /**
     * Progress value at which checkTime last reported; it is reset to the start position whenever
     * a video begins.
     */
    var lastTime = 0
    private var currentSectionId = ""
    /**
     * Progress value at which the current video started, so checkTime reports elapsed time rather
     * than the absolute position.
     */
    var startProgressTime = 0
    /**
     * Replaced for every paid section from the sectionInfo timeList; checkingFace pauses at these
     * exact positions.
     */
    internal var faceVerifyPositionInfo: FaceVerifyPositionInfo? = null

    /**
     * currentSectionId is updated before the request, so the heartbeat and face checks already use
     * the new section while the URL loads.
     */
    private fun playWithRealUrl(courseId: String, sectionId: String, start: Int) {
        currentSectionId = sectionId
        ApiCourse.sectionInfo(courseId, sectionId, object : Network.OnResponseModelListener<SectionInfoModel> {
            override fun onSuccess(model: SectionInfoModel?) {
                if (model == null) {
                    showTip("视频异常,无法播放")
                } else {
                    // The face-check positions are replaced even when the URL that follows turns
                    // out to be blank.
                    faceVerifyPositionInfo = FaceVerifyPositionInfo(model.timeList.toMutableList())
                    val url = model.videoUrl
                    if (url.isBlank()) {  //课程不存在的时候

                        showTip("视频异常,无法播放")
                    } else {
                        //设置播放和暂停时的进度记录，并赋当前视频播放进度值给startProgressTime
                        startProgressTime = start
                        lastTime = start
                        val headers: MutableMap<String, String> = HashMap()
                        headers["Referer"] = "https://portal.example/"
                        // The title comes from the entry at videoIndex, so it depends on
                        // videoIndex already pointing at the section being played.
                        video_view.playCourseVideo(url, start, videos?.let {
                            it[videoIndex]?.rawSection?.name
                        }, headers)
                    }
                }
            }

            // Failures show both a toast and a tip that includes the server message and status.
            override fun onFailure(status: Int, message: String) {
                Toast.makeText(this@TaoCourseInfoActivity, "$message($status)", Toast.LENGTH_SHORT).show()
                showTip("视频异常,无法播放\n$message($status)")
            }

            override fun onError(message: String) {
                Toast.makeText(this@TaoCourseInfoActivity, message, Toast.LENGTH_SHORT).show()
                showTip("视频异常,无法播放\n$message")
            }
        })
    }

    /**
     * The button is unclickable while the request runs, which blocks duplicate posts; every
     * outcome makes it clickable again.
     */
    private fun commitComment(courseId: String, comment_string: String, login_name: String, nick_name: String) {
        comment_btn.isClickable = false
        ApiComment.add(login_name, nick_name, courseId, "course", comment_string, object : Network.OnResponseBaseListener {
            // On success the draft is cleared and the first tab, always the description fragment,
            // reloads its comments.
            override fun onSuccess() {
                comment_btn.isClickable = true
                ToastUtils.showToast(this@TaoCourseInfoActivity.context, "评论成功")
                comment_text.clearFocus()
                comment_text.setText("")
                (pageAdapter.fragments[0] as TaoCourseDescFragment).refreshComments()
            }

            override fun onFailure(status: Int, message: String) {
                comment_btn.isClickable = true
                ToastUtils.showToast(this@TaoCourseInfoActivity.context, message)
            }

            override fun onError(message: String) {
                comment_btn.isClickable = true
                ToastUtils.showToast(this@TaoCourseInfoActivity.context, message)
            }
        })
    }

    /**
     * Any failure is ignored, including the case where no view has focus.
     */
    private fun hideSoftInput() {
        try {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    /**
     * Toggles the keyboard rather than showing it directly; any failure is ignored.
     */
    private fun showSoftInput() {
        try {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }
    }

    /** Shows the loading view, which each answer below removes again. */
    private fun getCourseInfo() {
        (root as RelativeLayout).listPageLoading()
        // Shared by onCreate, addFreeGoods and onActivityResult; every answer removes the loading
        // view.
        val loginName = UserManager.getLoginName(this)
        ApiCourse.info(loginName, courseId, packageId, from, object : Network.OnResponseModelListener<CourseInfoModel.CourseModel> {
            override fun onFailure(status: Int, message: String) {
                val root = root as RelativeLayout
                root.hideLoading()
                // Status two swaps the play icon and bottom bar for the expired panel, whose tap
                // opens the course category screen and finishes this one; any other failure shows
                // a toast and finishes.
                if (status == 2) {
                    play_iv.visibility = View.GONE
                    expiried_ll.visibility = View.VISIBLE
                    bootom_layout.visibility = View.GONE
                    expiried_ll.setOnClickListener {
                        startActivity(Intent(context, CourseCategoryActivity::class.java))
                        finish()
                    }
                } else {
                    ToastUtils.showToast(context, message)
                    finish()
                }
            }

            override fun onError(message: String) {
                ToastUtils.showToast(context, message)
                val root = root as RelativeLayout
                root.hideLoading()
                finish()
            }

            // course must be assigned before updateView, which reads it throughout.
            override fun onSuccess(model: CourseInfoModel.CourseModel?) {
                course = model
                updateView()
                val root = root as RelativeLayout
                root.hideLoading()
            }
        })
    }

    /**
     * Resets both play cursors, rebuilds the pager with a new adapter, selects the chapter tab for
     * bought courses and the description tab otherwise, and registers the player callback.
     */
    private fun updateView() {
        if (course != null) {
            BaseImage.showImage(cover, course!!.imageUrl, R.drawable.default_null) { bitmap ->
                if (bitmap != null) {
                    // The status bar takes the colour of the cover pixel at (1, 1) once the image
                    // has loaded.
                    val color = bitmap.getPixel(1, 1)
                    StatusBarCompat.setStatusBarColor(this, color)
                }
            }
            cover_layout.visibility = View.VISIBLE
            freeIndex = -1
            videoIndex = -1
            isFavor = course!!.isFavor
            invalidateOptionsMenu()
            buy_button.visibility = if (course!!.isBuy) View.GONE else View.VISIBLE
            val currentItem = if (course!!.isBuy) 1 else 0
            pageAdapter = PageAdapter(supportFragmentManager)
            pager.adapter = pageAdapter
            pager.currentItem = currentItem
            tab_layout.setupWithViewPager(pager)
            tab_layout.addOnTabSelectedListener(CourseTabSelectedListener(course!!, this@TaoCourseInfoActivity))
            when {
                "s_c_c" == course!!.type -> tab_layout.visibility = View.GONE  // 判断如果是学习卡类型暂时的处理方式
            else -> {
                    tab_layout.visibility = View.VISIBLE
                    // 判断课程是普通课程还是套餐
                if ("package" == course!!.type) {
                    // In packages the play icon is hidden when a preview exists or the course is
                    // bought, and the title is shown.
                    if (!course!!.preview.isNullOrEmpty() || course!!.isBuy) {
                        play_iv.visibility = View.GONE
                    }
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    toolbar_title.visibility = View.VISIBLE
                }
            }
            }

            // Re-applies the portrait layout so the expired-panel rule and the 16:9 size reflect
            // the freshly loaded state.
            setPortraitView()

            // The player callback is registered only after a course is known, so progress and
            // finish events always see a loaded course.
            video_view.setVideoPlayCallback(this)
        }
    }

    /**
     * invalidateOptionsMenu leads back here, which is how a favour change updates the icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        currentMenu = menu
        if (isFavor) {
            menu?.findItem(R.id.favar)?.setIcon(R.drawable.favared_icon)
        } else {
            menu?.findItem(R.id.favar)?.setIcon(R.drawable.favar_icon)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * A logged-in user with a loaded course toggles the favourite, and isFavor flips only after
     * the server confirms; failures leave it unchanged and show a toast.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (course != null && item.itemId == R.id.favar) {
            if (UserManager.isLogin(context)) {
                if (isFavor) {
                    ApiApp.removeFavor(UserManager.getLoginName(context), course!!.id, "course", object : Network.OnResponseBaseListener {
                        override fun onSuccess() {
                            ToastUtils.showToast(this@TaoCourseInfoActivity.context, "取消收藏")
                            isFavor = false
                            invalidateOptionsMenu()
                        }

                        override fun onFailure(status: Int, message: String) {
                            ToastUtils.showToast(this@TaoCourseInfoActivity.context, message)
                        }

                        override fun onError(message: String) {
                            ToastUtils.showToast(this@TaoCourseInfoActivity.context, message)
                        }
                    })
                } else {
                    RXAnalyties.onEvent(context as Activity, item.actionView, "FAVOR")
                    ApiApp.addFavor(UserManager.getLoginName(context), course!!.id, "course", object : Network.OnResponseBaseListener {
                        override fun onSuccess() {
                            ToastUtils.showToast(this@TaoCourseInfoActivity.context, "收藏成功")
                            isFavor = true
                            invalidateOptionsMenu()
                        }

                        override fun onFailure(status: Int, message: String) {
                            ToastUtils.showToast(this@TaoCourseInfoActivity.context, message)
                        }

                        override fun onError(message: String) {
                            ToastUtils.showToast(this@TaoCourseInfoActivity.context, message)
                        }
                    })
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The player's full-screen request goes through switchScreen, which also hides the menu items.
     */
    override fun onSwitchPageType() {
        switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }

    /**
     * 30秒刷新一次后台学习进度
     */
    private fun checkTime(time: Int) {
        // Reports every 30 or more units of progress for a bought course, sending the time elapsed
        // since startProgressTime; for example, with a start of 100 it reports "30" at 130 and
        // "60" at 160.
        if (course != null) {
                if (course!!.isBuy && (time - lastTime) >= 30) {
                    lastTime = time
                    val sectionId = this.currentSectionId
                    val timeLong = (time - startProgressTime).toString()
                    ApiCourse.submitPlayStatus(sectionId, packageId, timeLong, object : Network.OnResponseBaseListener {
                        override fun onSuccess() {}
                        override fun onFailure(status: Int, message: String) {
                            Log.i("onFailure--", status.toString())
                            // Only statuses whose decimal text is one character long, such as 5
                            // and unlike 401, pause playback and show a dialog whose only button
                            // finishes the activity.
                            if (status.toString().length == 1) {
                                video_view.pausePlay(true)
                                AlertDialog.Builder(this@TaoCourseInfoActivity)
                                        .setTitle("提示")
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton("知道了") { _, _ ->
                                            finish()
                                        }
                                        .show()
                            }

                        }

                        override fun onError(message: String) {}
                    })
                }
            }
    }

    /**
     * Missing files and network loss show a tip over the player instead of a dialog.
     */
    override fun onFileNotFound() {
        showTip("大概是视频在火星吧,请联系客服咨询一下.")
    }

    override fun onNetDisconnect() {
        showTip("呀!网络好像有问题,播放不了,要不稍后试试?")
    }

    /**
     * An unbought course moves to the next free entry. For a bought course, an unfinished section
     * registers a listener that the saveRecord call at the end reaches through saveProgress; a
     * finished section is either the last one or offers the next.
     */
    override fun onPlayFinish() {
        if (course != null) {
            if (!course!!.isBuy) {
                playFreeVideo()
            } else if (videos != null) {
                val video = videos!![videoIndex]
                if ((video.rawSection?.studyStatus != "已学完") && (video.rawSection?.studyStatus != "已学习")) {
                    // The spinner stays visible until the listener reports a result;
                    // refreshChapter hides it again.
                    progressbar_login.visibility = View.VISIBLE
                    onSaveProgressListener = object : OnSaveProgressListener {
                        override fun onSaveSuccess() {
                            onSaveProgressListener = null
                            refreshChapter()
                        }

                        override fun onSaveFail(message: String) {
                            progressbar_login.visibility = View.GONE
                            AlertDialog.Builder(this@TaoCourseInfoActivity)
                                .setTitle("提示")
                                .setMessage("进度提交失败，请重新提交！")
                                .setCancelable(false)
                                .setPositiveButton("确定") { _, _ ->
                                    progressbar_login.visibility = View.VISIBLE
                                    // The retry sends the same playProcess again;
                                    // onSaveProgressListener is still set, so a later success
                                    // still leads to refreshChapter.
                                    saveProgress(playProcess)
                                }
                                .show()
                        }

                    }
                } else if (videoIndex >= videos!!.size - 1) {
                    // At the last index, playNextVideo shows the replay tip instead of playing
                    // anything.
                    playNextVideo()
                } else {
                    AlertDialog.Builder(this@TaoCourseInfoActivity)
                            .setTitle("提示")
                            .setMessage("进度提交成功，是否播放下一章节?")
                            .setCancelable(false)
                            .setPositiveButton("是") { _, _ ->
                                if (course!!.isBuy) {
                                    playNextVideo()
                                } else {
                                    playFreeVideo()
                                }

                            }
                            .setNegativeButton("否") { _: DialogInterface?, _: Int -> }
                            .show()
                }
            }
            // Runs after the listener above has been assigned, so the save result of an unfinished
            // section reaches it.
            saveRecord(videoDuration, playProcess)
        }
    }


    /**
     * Reloads the course without the loading overlay so the chapter statuses reflect the saved
     * progress; chapterListener passes the new course to the chapter tab.
     */
    fun refreshChapter() {
        val loginName = UserManager.getLoginName(this)
        ApiCourse.info(loginName, courseId, packageId, from, object : Network.OnResponseModelListener<CourseInfoModel.CourseModel> {
            override fun onFailure(status: Int, message: String) {
                progressbar_login.visibility = View.GONE
            }

            override fun onError(message: String) {
                progressbar_login.visibility = View.GONE
            }

            override fun onSuccess(model: CourseInfoModel.CourseModel?) {
                progressbar_login.visibility = View.GONE
                course = model
                course?.apply {
                    // Chapters内容改变，故只更新Chapters
                    chapterListener.invoke(this)
                    // The comparison uses the old list before it is cleared; nulling videos makes
                    // rebuildVideoData pick up the new statuses while videoIndex keeps its place.
                    when (videoIndex >= videos!!.size - 1) {
                        true -> {
                            // 所有数据清空，重新展示
                            videos = null
                            playNextVideo()
                        }
                        else ->  {
                            videos = null
                            AlertDialog.Builder(this@TaoCourseInfoActivity)
                                .setTitle("提示")
                                .setMessage("进度提交成功，是否播放下一章节?")
                                .setCancelable(false)
                                .setPositiveButton("是") { _, _ ->
                                    if (this@apply.isBuy) {
                                        playNextVideo()
                                    } else {
                                        playFreeVideo()
                                    }

                                }
                                .setNegativeButton("否") { _: DialogInterface?, _: Int -> }
                                .show()
                        }
                    }
                }

            }

        })
    }

    override fun onBack() {}
    /**
     * Once playback begins the screen may rotate freely.
     */
    override fun onPlayBegin() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Called on every progress report: it stores the position and duration, runs the face check
     * unless one is pending, sends the heartbeat for unfinished sections and runs the 180-unit
     * record timer.
     */
    override fun onProgress(duration: Int, progress: Int) {
        playProcess = progress
        videoDuration = duration
        if (!checkingFace) {
            checkingFace(progress)
        }
        videos?.let {
            // Playback that started without selecting a section is mapped to the first section of
            // a bought course.
            if (videoIndex < 0 && it.isNotEmpty() && course?.isBuy == true) {
                videoIndex = 0
            }

            // getOrNull tolerates an index outside the list, which makes the status null and still
            // sends the heartbeat.
            if (it.getOrNull(videoIndex)?.rawSection?.studyStatus != "已学完") {
                checkTime(progress)
            }
        }

        timingProgress()
    }

    /**
     * Remembers the position last saved by the timer, so a position reported twice is not saved
     * twice; saves happen at 180, 360 and so on, and zero is never saved.
     */
    var lastProgress = 0
    private fun timingProgress() {
        //每三分钟，记录一次
        if (playProcess % 180 == 0 && lastProgress != playProcess) {
            lastProgress = playProcess
            saveRecord(videoDuration, playProcess)
        }
    }

    /**
     * While true, onProgress skips new face checks, so only one verification dialog can be open at
     * a time.
     */
    var checkingFace = false

    // 人脸识别
    fun checkingFace(progress: Int, relaunch: Boolean = false) {
        // Triggers only when the reported progress exactly equals one of the section's positions.
        // It pauses playback and shows a non-cancelable dialog, whose wording changes when
        // relaunch is true.
        faceVerifyPositionInfo?.apply {
            val currentProgress = positionList.find {
                it == progress
            } ?: return

            // The matched position is kept on the info object and also passed to the verification
            // call.
            currentCheckingPosition = currentProgress
            checkingFace = true
            video_view.pausePlay(true)
            AlertDialog.Builder(this@TaoCourseInfoActivity)
                .setTitle("提示")
                .setMessage(if (relaunch) "验证失败，请重新进行人脸验证" else getString(R.string.in_accordance_with_the_requirements_of_the_authorities_trainees_are_required_to_pass_face_recognition_technology))
                .setCancelable(false)
                .setPositiveButton(if (relaunch) "重新验证" else "开始验证") { _, _ ->
                    course ?: return@setPositiveButton

                    // The spinner is shown before verification starts, and the result is delivered
                    // to a FaceVerifyCallback holding this activity.
                    progressbar_login.visibility = View.VISIBLE
                    FaceKit.courseVideoPlayingVerify(
                        context = this@TaoCourseInfoActivity,
                        courseId = courseId,
                        sectionId = currentSectionId,
                        currentProgress,
                        packageId,
                        course?.studyId.orEmpty(),
                        faceVerifyCallback = FaceVerifyCallback(this@TaoCourseInfoActivity)
                    )
                }
                .show()
        }
    }

    /**
     * Permission results are forwarded to the face module as well as to the default handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        BaiduFace.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Picture-in-picture is entered only on Android O and later; on older versions only the
     * default handling runs.
     */
    override fun onSwitchPip() {
        super.onSwitchPip()
        //进入小窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //调用系统方法进入画中画模式
            enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }

    /**
     * The small window uses the landscape layout, so the player fills it; leaving it restores
     * portrait.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            setLandscapeView()
        } else {
            setPortraitView()
        }
    }

    /**
     * Tabs depend on the course type: "s_c_c" has only the description, "package" adds the package
     * list, and every other type adds the chapter list. Fragments are created once and kept in the
     * array, so code elsewhere can call them by index.
     */
    inner class PageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private lateinit var titles: Array<String>
        lateinit var fragments: Array<Fragment>
        init {
            course?.also {
                when(it.type) {
                    "s_c_c" -> {
                        titles = arrayOf("简介")
                        fragments = arrayOf(
                                TaoCourseDescFragment.newInstance(it)
                        )
                    }
                    "package" -> {
                        titles = arrayOf("简介", "课程")
                        fragments = arrayOf(
                                TaoCourseDescFragment.newInstance(it),
                                TaoCoursePackageFragment.newInstance(it, courseId)
                        )
                    }
                    else -> {
                        titles = arrayOf("简介", "目录")
                        fragments = arrayOf(
                                TaoCourseDescFragment.newInstance(it),
                                TaoCourseChapterFragment.newInstance(it)
                        )
                    }
                }
            }
        }

        /**
         * Returns the stored instance rather than creating a new fragment, so refreshComments and
         * updateCurrentItem reach the fragment that is on screen.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    /**
     * position is mutable so getNextVideo can raise it in place; rawSection is null for the
     * preview and for the entries getVideo builds for a target, and those then count as
     * unfinished.
     */
    data class Video(
            var courseId: String,
            var chapterId: String,
            var sectionId: String,
            var url: String,
            var position: Float = 0f,
            var isFreePlay: Boolean = false,
            var rawSection: CourseInfoModel.SectionModel? = null
    )

}
