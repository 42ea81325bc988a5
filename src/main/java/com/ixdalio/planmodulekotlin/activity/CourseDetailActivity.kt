/*
 * Shows one course's chapters, reloads the course detail from the network on each resume, and
 * opens the plan player for the chapter that is clicked. The chapter being played is kept in the
 * top-level chapterData, because the player's result carries only a progress number.
 * onActivityResult joins the two, writes the progress to LocalProgressTable, then uploads it and
 * marks the row as uploaded. Before playback starts, syncProgress raises the chapter's location to
 * any larger value stored locally. A broadcast receiver registered in init and unregistered in
 * onDestroy refreshes the adapter's download items.
 */
package com.ixdalio.planmodulekotlin.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.ChapterAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.base.OnRecylerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.Chapter
import com.ixdalio.planmodulekotlin.entities.CourseDetailEntity
import com.ixdalio.planmodulekotlin.entities.LocalProgress
import com.ixdalio.planmodulekotlin.entities.LocalProgressTable
import com.ixdalio.planmodulekotlin.extensions.database
import com.ixdalio.planmodulekotlin.extensions.parseOpt
import com.ixdalio.planmodulekotlin.extensions.toVarargArray
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.planmodulekotlin.utils.NetUtil
import com.ixdalio.planmodulekotlin.utils.ToastUtils
import com.ixdalio.planmodulekotlin.utils.Utils
import com.ixdalio.planmodulekotlin.utils.WaterMarkTextUtil
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.qx.download.util.HttpUtil
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.payment.tools.LscLinearLayoutManager
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import java.util.HashMap

//当前播放的章节，播放结束回调只带有进度，保存进度时需要用到
var chapterData: Chapter? = null

class CourseDetailActivity : BaseActivity() {

    /**
     * Read from intent extras in init and may be null. Network calls run only when both are
     * non-empty.
     */
    var planId: String? = null
    var courseId: String? = null
    /**
     * Both start empty and are filled by getDataByNet's success callback before initView copies
     * them into AdapterParams.
     */
    var courseName = ""
    var courseImage = ""

    /**
     * Cleared and refilled in place on each successful load. The click handler indexes this same
     * list by adapter position.
     */
    var chapters = ArrayList<Chapter>()

    var adapter: ChapterAdapter? = null
    private var planName: String? = null
    private var downloadReceiver: DownloadReceiver? = null
    /**
     * Collapsed height of the course description, in lines.
     */
    private val maxLines = 3
    /**
     * Description state that InnerRunnable flips on each toggle click.
     */
    private var isExpanded = false

    override fun getLayoutResId(): Int = R.layout.activity_course_detail

    override fun init() {
        planId = intent.getStringExtra("plan_id")
        courseId = intent.getStringExtra("course_id")
        planName = intent.getStringExtra("plan_name")

        // Registered here and unregistered in onDestroy. Both actions lead only to
        // refreshDownloadData.
        downloadReceiver = DownloadReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("DOWNLOAD_IN_PROGRESS_ACTION")
        intentFilter.addAction("DOWNLOAD_FINISHED_ACTION")
        registerReceiver(downloadReceiver, intentFilter)
        // Stays invisible unless initView finds no chapters.
        findViewById<ImageView>(R.id.no_data_iv).visibility = View.INVISIBLE
        try {
            // The version name falls back to "" when the package lookup fails. The watermark is
            // built from the login name and that version.
            val versionName = try {
                this.packageManager.getPackageInfo(this.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }

            // Any exception from building or casting the watermark leaves the default background
            // in place.
            this.window.decorView.background = WaterMarkTextUtil.waterMark(this, getLoginName(), versionName) as Drawable
        } catch (e: Exception) {
            //出错时不显示水印
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the player, so chapters and their server
        // progress are replaced each time.
        getDataByNet()
        MobclickAgent.onPageStart("章节列表")
        RXAnalyties.onResume(this, "章节列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("章节列表")
        RXAnalyties.onPuase(this, "章节列表")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the plan player request is handled; any other result leaves stored
        // progress unchanged.
        if (requestCode == MediaKit.REQUEST_PLAN_PLAYER_ACTIVITY && resultCode == Activity.RESULT_OK) {

            // chapterData is set when a chapter is clicked; while it is null there is no chapter
            // to attach the progress to.
            if (chapterData == null) {
                return
            }
            // A missing intent or extra gives 0. With a stored location of 0 or more, 0 fails the
            // check below and nothing is saved.
            val playProcess = data?.getIntExtra("ARG_PLAY_PROCESS", 0) ?: 0
            val localProgress = LocalProgress()
            localProgress.chapter_id = chapterData!!.id
            localProgress.course_id = courseId ?: ""
            localProgress.plan_id = planId ?: ""
            // The record starts as incomplete and not uploaded; only the server success path
            // rewrites it with uploaded true.
            localProgress.location = playProcess.toFloat()
            localProgress.uploaded = false
            localProgress.status = "incomplete"
            localProgress.login_name = getLoginName()
            // Saves only when playback moved past the chapter's known location. The location is
            // truncated first, so a known 120.7 becomes 120: a result of 121 is saved and a result
            // of 120 is not.
            if (playProcess > (chapterData!!.study_progress.location?.toInt() ?: 0)) {

                // Matches the single row for this plan, course, chapter and login name. The {name}
                // placeholders are filled from selectorArgs by whereArgs.
                val selector = LocalProgressTable.PLAN_ID + " = {planId}" +
                        " and " + LocalProgressTable.COURSE_ID + " = {courseId}" +
                        " and " + LocalProgressTable.CHAPTER_ID + " = {chapterId}" + " and " +
                        LocalProgressTable.LOGIN_NAME + " = {loginName}"
                val selectorArgs = arrayOf("planId" to planId.toString(), "courseId" to courseId.toString(),
                        "chapterId" to chapterData!!.id, "loginName" to getLoginName())

                //先把数据存到数据库
                database.use<Unit> {
                    //查询条件
                    val progress = select(LocalProgressTable.TABLE_NAME).whereArgs(selector, *selectorArgs).parseOpt {
                        LocalProgress(HashMap(it))
                    }
                    // No row yet, so the new record is inserted.
                    if (progress == null) {
                        //插入新数据
                        insert(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray())
                    } else {
                        // An existing row is overwritten only when the new location is larger, so
                        // a farther point already stored is kept.
                        if (localProgress.location > progress.location) {
                            update(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray()).whereArgs("${LocalProgressTable.ID}={id}", "id" to progress._id).exec()
                        }
                    }
                }
                // With planId or courseId empty the upload is skipped, and the local row keeps
                // uploaded false.
                if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(courseId)) {
                    //通过网络上传进度
                    val apiPlan = ApiPlan()
                    // The location is sent as a whole-number string, so 95.0 is sent as "95".
                    apiPlan.saveProgress(getLoginName(), planId!!, courseId!!, chapterData!!.id, localProgress.location.toInt().toString(), object : Network.OnResponseBaseListener {
                        override fun onError(message: String) {
                            Log.d("CourseDetailActivity", "onError: $message")
                        }

                        override fun onFailure(status: Int, message: String) {
                            Log.d("CourseDetailActivity", "onFailure: $status $message")
                        }

                        // Queries the same row again and writes the record with uploaded true.
                        // Unlike the first write, this update does not compare locations.
                        override fun onSuccess() {
                            localProgress.uploaded = true
                            //先把数据存到数据库
                            database.use {
                                //查询条件
                                val progress = select(LocalProgressTable.TABLE_NAME).whereArgs(selector, *selectorArgs).parseOpt {
                                    LocalProgress(HashMap(it))
                                }
                                if (progress == null) {
                                    //插入新数据
                                    insert(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray())
                                } else {
                                    update(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray()).whereArgs("${LocalProgressTable.ID}={id}", "id" to progress._id).exec()
                                }
                                Log.i("onSuccess", " database.use为了返回any的log")
                            }
                        }
                    })
                }
            }
        }

    }

    private fun initView() {

        // Only the first chapter's video is checked. An empty value there hides the whole list and
        // shows the not-supported message.
        if (chapters.size > 0) {
            //设备不支持播放此视频
            if (TextUtils.isEmpty(chapters[0].video)) {
                chapter_list.visibility = View.GONE
                no_data_tv.text = getString(R.string.not_support_video)
                no_data_layout.visibility = View.VISIBLE
            } else {
                chapter_list.visibility = View.VISIBLE
                no_data_layout.visibility = View.GONE
            }
        } else {
            no_data_iv.visibility = View.VISIBLE
            no_data_tv.text = "暂无章节信息"
            no_data_layout.visibility = View.VISIBLE
            chapter_list.visibility = View.GONE
        }
        // initView runs after every successful load, so this list setup and a new adapter are
        // applied each time.
        chapter_list.layoutManager = LscLinearLayoutManager(this)
        chapter_list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        var params: CourseDetailActivity.AdapterParams? = null
        // Unless planId, courseId and planName are all non-empty, no adapter is created and the
        // list keeps whatever adapter it had.
        if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(planName)) {
            params = AdapterParams(planId!!, courseId!!, planName!!, courseName, courseImage)
        }
        params ?: return
        adapter = ChapterAdapter(this, params, chapters, object : OnRecylerViewItemClickLister {
            override fun onItemClick(position: Int) {


                // The position indexes chapters, which is the same list handed to ChapterAdapter.
                val chapter = chapters[position]
                if (TextUtils.isEmpty(chapter.video)) {
                    ToastUtils.showToast(this@CourseDetailActivity, "播放失败,无效视频地址")
                    return
                }


                // Merges local progress into this chapter before its start position is read below.
                syncProgress(chapter)
                //保存此次数据信息，用于保存播放进度时，由于结束回调只带有进度，因此需要当前章节的所有数据
                chapterData = chapter
                //是否需要到上一次播放进度播放
                val value = chapter.study_progress.location?.toInt() ?: 0
                // A completed chapter restarts from 0, with the status compared ignoring case.
                // Otherwise playback resumes at the truncated location, so 305.6 starts at 305.
                var position = if ("completed".equals(chapter.study_progress.status, ignoreCase = true)) {
                    0
                } else {
                    value
                }


                // The final flag is true whenever the status is not exactly "completed".
                var planVideo = PlanVideo(chapter.title, planId ?: "", courseId ?: "", chapter.id, chapter.videoUrl, chapter.ppts, position, chapter.study_progress.status != "completed")

                // When offline, a dialog offers settings (positive), play anyway (neutral) or
                // cancel. The return stops the online path below from also running.
                if (!NetUtil.isNetworkAvalibleService(this@CourseDetailActivity)) { //判断当前是否联网。
                    val dialogBuilder = DialogBuilder()
                    dialogBuilder.setMessage(getString(R.string.dialog_message)).setPositiveText(getString(R.string.commit)).setNegativeText(getString(R.string.cancel)).setNeutralText(getString(R.string.ignore))
                    val dialogFragment = CommonDialogFragment.newInstance(dialogBuilder)
                    dialogFragment.setFragmentInteractionListener(object : CommonDialogFragment.OnFragmentInteractionListener() {
                        override fun onDialogPositiveClick() {
                            // Tries the settings component by name and falls back to the generic
                            // settings action if that launch throws.
                            try {
                                val intent = Intent()
                                intent.component = ComponentName("com.android.settings", "com.android.settings.Settings")
                                intent.action = Intent.ACTION_VIEW
                                startActivity(intent)
                            } catch (e: Exception) {
                                startActivity(Intent(Settings.ACTION_SETTINGS))
                            }

                        }

                        override fun onDialogNeutralClick() {

                            // Toggles the progress dialog on here; the same helper toggles it off
                            // on the UI thread once the player has been started.
                            Utils.toggleProgressDialog(this@CourseDetailActivity)
                            val threadPoolExecutor = HttpUtil.getThreadPoolExecutor()
                            // The work runs on the download thread pool, and runOnUiThread starts
                            // the player back on the main thread.
                            threadPoolExecutor.execute {
                                val str = chapter.video
                                if (str.startsWith("file://")) {
                                    chapter.video = str
                                }
                                runOnUiThread {
                                    PlanPlayerActivity.openPlanPlayer(this@CourseDetailActivity, planVideo)
                                    //切换显示
                                    Utils.toggleProgressDialog(this@CourseDetailActivity)
                                }
                            }
                        }
                    })
                    dialogFragment.show(supportFragmentManager, "dialog")
                    return
                }
                // The online path does the same work as the neutral button, without the dialog.
                Utils.toggleProgressDialog(this@CourseDetailActivity)
                val threadPoolExecutor = HttpUtil.getThreadPoolExecutor()
                threadPoolExecutor.execute {
                    val str = chapter.video
                    if (str.startsWith("file://")) {
                        chapter.video = str
                    }
                    runOnUiThread {
                        PlanPlayerActivity.openPlanPlayer(this@CourseDetailActivity, planVideo)
                        //切换显示
                        Utils.toggleProgressDialog(this@CourseDetailActivity)
                    }
                }


            }
        })
        chapter_list.adapter = adapter
    }

    /**
     * Raises the chapter's location to the stored one when that is larger, and never lowers it; a
     * null chapter location counts as 0. With a chapter at 60, a stored 90 gives 90, while a
     * stored 30 leaves 60. The Chapter object is changed in place, so the list entry changes as
     * well.
     */
    fun syncProgress(chapter: Chapter) {
        database.use {
            val progress = select(LocalProgressTable.TABLE_NAME).whereArgs("(${LocalProgressTable.PLAN_ID} = {planId}) and (${LocalProgressTable.COURSE_ID} = {courseId} and (" +
                    "${LocalProgressTable.CHAPTER_ID} = {chapterId} and (${LocalProgressTable.LOGIN_NAME} = {loginName})))", "planId" to (planId ?: ""), "courseId" to (courseId
                    ?: ""), "chapterId" to chapter.id, "loginName" to getLoginName()).parseOpt { LocalProgress(HashMap(it)) }
            if (progress != null) {
                val location = chapter.study_progress.location ?: 0f
                if (progress.location > location) {
                    chapter.study_progress.location = progress.location
                }
            }
        }
    }

    private fun initExpandView(desc: String?) {
        // A null or empty description hides the whole expandable block.
        if (desc.isNullOrEmpty()) {
            findViewById<View>(R.id.expand_textview).visibility = View.GONE
        } else {
            findViewById<View>(R.id.expand_textview).visibility = View.VISIBLE
            findViewById<TextView>(R.id.info).text = Html.fromHtml(desc)
            // The toggle appears only when the text reaches maxLines lines. Two lines hide it,
            // while three or more show it with the text collapsed to three.
            if (findViewById<TextView>(R.id.info).lineCount < maxLines) {
                findViewById<TextView>(R.id.expanded_view).visibility = View.GONE
                findViewById<TextView>(R.id.info).maxLines = maxLines
            } else {
                isExpanded = false
                findViewById<TextView>(R.id.expanded_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.info).maxLines = maxLines
                findViewById<TextView>(R.id.expanded_view).text = resources.getString(R.string.expand)
                findViewById<TextView>(R.id.expanded_view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand_down, 0, 0, 0)
            }
        }
        // The listener is attached even when the toggle is hidden. Each click posts InnerRunnable
        // to the view's message queue.
        findViewById<TextView>(R.id.expanded_view).setOnClickListener { it.post(InnerRunnable()) }
    }

    /**
     * Switches between maxLines and unlimited lines, then sets the label and the arrow drawable to
     * match the new isExpanded.
     */
    internal inner class InnerRunnable : Runnable {

        override fun run() {
            if (isExpanded) {
                findViewById<TextView>(R.id.info).maxLines = maxLines
                findViewById<TextView>(R.id.expanded_view).text = resources.getString(R.string.expand)
                isExpanded = false
            } else {
                findViewById<TextView>(R.id.info).maxLines = Integer.MAX_VALUE
                findViewById<TextView>(R.id.expanded_view).text = resources.getString(R.string.retract)
                isExpanded = true
            }
            findViewById<TextView>(R.id.expanded_view).setCompoundDrawablesWithIntrinsicBounds(if (isExpanded) R.drawable.expand_up else R.drawable.expand_down, 0, 0, 0)
        }
    }

    private fun getDataByNet() {
        // Without both ids no request is made and the loading layer is never shown.
        if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(courseId)) {
            findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.VISIBLE
            val apiPlan = ApiPlan()
            apiPlan.courseInfo(getLoginName(), planId!!, courseId!!, object : Network.OnResponseModelListener<CourseDetailEntity> {
                override fun onSuccess(model: CourseDetailEntity?) {
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                    // A null model only removes the loading layer and keeps the earlier data on
                    // screen.
                    model ?: return
                    courseName = model.name
                    courseImage = model.image_url
                    findViewById<TextView>(R.id.course_name).text = model.name
                    BaseImage.showImage(model.image_url, findViewById<ImageView>(R.id.imageView))
                    // A missing teacher, or a teacher without a name, shows the placeholder text.
                    if (model.teacher?.name == null) {
                        findViewById<TextView>(R.id.teacher).text = resources.getString(R.string.teacher, "暂无")
                    } else {
                        findViewById<TextView>(R.id.teacher).text = resources.getString(R.string.teacher, model.teacher?.name)
                    }
                    findViewById<TextView>(R.id.duration).text = resources.getString(R.string.total_duration, model.duration)
                    // Replaces the chapter list in place before initView reads it.
                    chapters.clear()
                    chapters.addAll(model.chapters)
                    initView()
                    initExpandView(model.desc)
                    // Must come after initView, because refreshDownloadData does nothing while
                    // adapter is null.
                    refreshDownloadData()
                }

                override fun onFailure(status: Int, message: String) {
                    ToastUtils.showToast(this@CourseDetailActivity, message)
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                }

                override fun onError(message: String) {
                    ToastUtils.showToast(this@CourseDetailActivity, message)
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                }
            })

        }
    }

    /**
     * Looks up download items grouped by course name and plan name and hands them to the adapter.
     * It does nothing when there are no chapters or no adapter yet.
     */
    private fun refreshDownloadData() {
        if (chapters.size > 0 && adapter != null) {
            adapter!!.downloadItems = Download.getDownloadItemsByGroupAndType(courseName, planName) as ArrayList<DownloadItem>
        }

    }

    internal inner class DownloadReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Both actions are handled the same way, by refreshing the download items.
            when (intent.action) {
                "DOWNLOAD_IN_PROGRESS_ACTION" -> {
                    Log.i("ChapterFragment", "Download.DOWNLOAD_IN_PROGRESS_ACTION")
                    refreshDownloadData()

                }
                "DOWNLOAD_FINISHED_ACTION" -> refreshDownloadData()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver that init registered.
        downloadReceiver?.let { unregisterReceiver(it) }
    }


    /**
     * Passed to ChapterAdapter; built only when planId, courseId and planName are all non-empty.
     */
    data class AdapterParams constructor(var planId: String, var courseId: String, var planName: String, var courseName: String, var courseImage: String)

    companion object {

        private val TAG = "CourseDetailActivity"
    }
}
