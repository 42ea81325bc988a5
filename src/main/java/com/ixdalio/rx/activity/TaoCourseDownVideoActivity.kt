/*
 * Plays a downloaded course video, resumes it from the position saved for that course section, and
 * stores how far it was watched. The start() helper packs a DownloadItem into the intent under the
 * DOWNLOAD key, and onCreate reads it back. onCreate then looks up any earlier CourseRecord by
 * course, chapter and section ids and begins playback at its saved position. While the video
 * plays, the player's onProgress callback keeps the latest duration and position in fields.
 * onPause and onPlayFinish pass those values to saveRecord, which writes them to the database, and
 * the other lifecycle calls are forwarded to the video view.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.qx.R
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.helper.RxDbHelp
import com.ixdalio.rx.utils.TimeUtils

import kotlinx.android.synthetic.main.activity_tao_course_down_video.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Intent extra key shared by start(), which writes the DownloadItem, and onCreate, which reads it,
 * so both sides must use the same key.
 */
private const val DOWNLOAD = "DOWN"

class TaoCourseDownVideoActivity : AppCompatActivity(), SuperVideoPlayer.VideoPlayCallback {
    /**
     * Set only by onProgress; while it is still 0, saveRecord writes nothing.
     */
    private var videoDuration: Int = 0
    private lateinit var context: Context
    /**
     * Latest playback position reported by the player, stored later as the record's playPosition.
     */
    private var playProcess: Int = 0
    private var downloadItem: DownloadItem? = null

    private var courseRecord: CourseRecord? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_course_down_video)
        context = this
        video_view.setVideoPlayCallback(this)
        downloadItem = intent.getSerializableExtra(DOWNLOAD) as DownloadItem
        downloadItem?.apply {
            var startLocation = 0
            // Loads the earlier record for this exact course, chapter and section; it is kept so
            // saveRecord updates the same object instead of building a fresh one.
            courseRecord = RxDbHelp.getHelper(context).getCourseRecordByCourseIdChapterIdSectionId(this.course_id, this.chapter_id, this.section_id, "")
            // startLocation stays 0 when there is no record or no saved position, so playback then
            // begins at the start.
            if (courseRecord?.playPosition != null) {
                startLocation = courseRecord?.playPosition!!.toInt()
            }
            video_view.playCourseVideo(this.location, startLocation, this.title)
        }
    }

    override fun onResume() {
        super.onResume()
        video_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Saves before the player pauses, so the position stored is the last one onProgress
        // reported.
        saveRecord()
        video_view.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        video_view.onDestroy()
    }

    override fun onBack() {
        finish()
    }

    override fun onPlayFinish() {
        saveRecord()

        finish()
    }

    override fun onProgress(duration: Int, progress: Int) {
        playProcess = progress
        videoDuration = duration
    }

    private fun saveRecord() {
        // Guards the percentage division below against a zero duration and skips saving until the
        // player has reported a duration.
        if (videoDuration == 0) return
        if (courseRecord == null) {
            courseRecord = CourseRecord()
        }

        downloadItem?.run {
            courseRecord!!.courseId = course_id
            courseRecord!!.courseName = title
            courseRecord!!.courseLogo = img
            courseRecord!!.chapterId = chapter_id
            courseRecord!!.sectionId = section_id
            // Scales the duration by 1000 before TimeUtils formats it for display as courseLength.
            val courseLength = videoDuration * 1000L
            courseRecord!!.courseLength = TimeUtils.getShortTimeStr(courseLength)
            courseRecord!!.playPosition = playProcess.toFloat()
            // Within five seconds of the end counts as fully watched and restarts from the beginning next time
            var progress = Math.rint(((playProcess.toFloat() + 5) / videoDuration * 100).toDouble()).toInt()
            if (progress >= 100) {
                courseRecord!!.playPosition = 0f
                progress = 100
            }
            // Clamps a negative result, such as one from a negative reported position, to 0%.
            if (progress < 0) {
                progress = 0
            }
            // Once a record reaches 100% it stays there, even if a later viewing stops earlier.
            if ("100%" == courseRecord!!.playProgress) {
                courseRecord!!.playProgress = "100%"
            } else {
                courseRecord!!.playProgress = "$progress%"
            }
            // Time of the last save, written as a local date-time string.
            courseRecord!!.create_time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            RxDbHelp.getHelper(context).save(courseRecord)
        }
    }


    override fun onPlayBegin() {

    }

    override fun onFileNotFound() {

    }

    override fun onNetDisconnect() {

    }

    companion object {

        /**
         * Lets Java callers use TaoCourseDownVideoActivity.start(...) without going through the
         * Companion object.
         */
        @JvmStatic
        fun start(context: Context, downloadItem: DownloadItem) {
            val starter = Intent(context, TaoCourseDownVideoActivity::class.java)
            starter.putExtras(Bundle().apply { this.putSerializable(DOWNLOAD, downloadItem) })
            context.startActivity(starter)
        }
    }
}
