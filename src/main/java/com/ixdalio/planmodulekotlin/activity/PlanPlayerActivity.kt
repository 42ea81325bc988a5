/*
 * Plays one plan video, resuming from the larger of the passed-in progress and the locally stored
 * progress, and can show keynote slides beside it. openPlanPlayer packs a PlanVideo into intent
 * extras, and onCreate reads them into fields. onPostCreate then starts playback and installs the
 * player callbacks, and the progress callback keeps playProcess current while writing to local
 * storage only now and then. Pause and resume are routed differently in picture-in-picture mode.
 * onStop uploads playProcess to the server, and finish returns it to the caller as the activity
 * result.
 */
package com.ixdalio.planmodulekotlin.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ixdalio.mediakit.MediaKit
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.mediakit.storage.getProgress
import com.ixdalio.mediakit.storage.saveProgress
import com.ixdalio.mediakit.ui.widget.PlanVideoView
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.rx.network.Network

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.math.max

import kotlinx.android.synthetic.main.activity_plan_player.*

import org.json.JSONArray
import org.json.JSONException

class PlanPlayerActivity : AppCompatActivity() {

    companion object {

        /**
         * Extra keys shared by the launch intent and the result intent, where ARG_PLAY_PROCESS and
         * ARG_VIDEO_PREFIX appear in both.
         */
        const val ARG_KEYNOTE_JSON = "ARG_KEYNOTE_JSON"
        const val ARG_VIDEO_PATH = "ARG_VIDEO_PATH"
        const val ARG_VIDEO_TITLE = "ARG_VIDEO_TITLE"
        const val ARG_PLAY_PROCESS = "ARG_PLAY_PROCESS"
        const val ARG_VIDEO_PREFIX = "ARG_VIDEO_PREFIX"
        const val ARG_IS_FIRST_PLAY = "ARG_IS_FIRST_PLAY"

        const val ARG_PLAN_ID = "ARG_PLAN_ID"
        const val ARG_COURSE_ID = "ARG_COURSE_ID"
        const val ARG_CHAPTER_ID = "ARG_CHAPTER_ID"

        private const val TAG = "PlanPlayerActivity"

        @JvmStatic
        fun openPlanPlayer(activity: Activity, planVideo: PlanVideo) {
            // isBlank also rejects a path of only whitespace, so " " shows the toast and no
            // activity is started.
            if (planVideo.path.isBlank()) {
                Toast.makeText(activity, R.string.media_label_empty_video_url, Toast.LENGTH_SHORT)
                    .show()
                return // 视频地址为空时不打开播放器
            }
            val intent = Intent(activity, PlanPlayerActivity::class.java)
            intent.putExtra(ARG_VIDEO_TITLE, planVideo.title)
            // The prefix is the three ids joined in order, so plan "1", course "23" and chapter
            // "4" give "1234"; together with the path it keys local progress storage.
            intent.putExtra(
                ARG_VIDEO_PREFIX,
                planVideo.planId + planVideo.courseId + planVideo.chapterId
            )
            intent.putExtra(ARG_PLAN_ID, planVideo.planId)
            intent.putExtra(ARG_COURSE_ID, planVideo.courseId)
            intent.putExtra(ARG_CHAPTER_ID, planVideo.chapterId)
            intent.putExtra(ARG_VIDEO_PATH, planVideo.path)
            intent.putExtra(ARG_KEYNOTE_JSON, planVideo.keynoteJson)
            intent.putExtra(ARG_PLAY_PROCESS, planVideo.progress)
            intent.putExtra(ARG_IS_FIRST_PLAY, planVideo.isFirst)
            // Started for a result so the caller gets back the final progress and prefix set in
            // finish.
            activity.startActivityForResult(
                intent,
                MediaKit.REQUEST_PLAN_PLAYER_ACTIVITY
            )
        }

        /**
         * Progress must grow by more than this amount (strict greater-than in onProgress) before
         * local storage is written again.
         */
        private const val SAVE_PROGRESS_INTERVAL: Int = 5

    }

    /**
     * Latest progress reported by the player; this value is uploaded in onStop and returned from
     * finish.
     */
    private var playProcess = 0
    /**
     * Last value written to local storage; onProgress compares against it to throttle writes.
     */
    private var savedProcess = 0
    private var keynoteJson = ""
    private var videoPath = ""
    private var videoTitle = ""
    private var videoPrefix = ""
    /**
     * Display size recorded before entering picture-in-picture; (0,0) means nothing has been
     * recorded yet.
     */
    private val normalSize = Point()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_player)
        keynoteJson = intent.getStringExtra(ARG_KEYNOTE_JSON) ?: ""
        videoPath = intent.getStringExtra(ARG_VIDEO_PATH) ?: ""
        videoTitle = intent.getStringExtra(ARG_VIDEO_TITLE) ?: ""
        videoPrefix = intent.getStringExtra(ARG_VIDEO_PREFIX) ?: ""
        playProcess = intent.getIntExtra(ARG_PLAY_PROCESS, 0)
        val isFirstPlay = intent.getBooleanExtra(ARG_IS_FIRST_PLAY, false)
        // Stored progress is read only on first play; otherwise the intent's progress is used as
        // is and savedProcess starts at 0.
        if (isFirstPlay) {
            media_plan_player.firstPlay()
            savedProcess = getProgress(videoPrefix, videoPath)
            // With intent progress 30 and stored progress 50, playback resumes at 50; with stored
            // progress 10, it resumes at 30. The max is written back, so this step never lowers
            // the stored value.
            playProcess = max(playProcess, savedProcess)
            savedProcess = playProcess
            saveProgress(videoPrefix, videoPath, savedProcess)
        }
    }

    override fun onStart() {
        super.onStart()
        // 画中画模式下在 onStart/onStop 中恢复和暂停播放，而不是在 onResume/onPause 中。
        if (isInPip()) {
            media_plan_player.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isInPip()) {
            media_plan_player.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isInPip()) {
            media_plan_player.onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        // 画中画模式下在 onStart/onStop 中恢复和暂停播放，而不是在 onResume/onPause 中。
        if (isInPip()) {
            media_plan_player.onPause()
        }
        // Runs on every stop, including each move to the background, not only when the player
        // closes.
        uploadPlayProgress()
    }

    private fun isInPip(): Boolean {
        // With the MediaKit flag off this is always false, so playback is paused and resumed only
        // in onPause and onResume; the API check matches the one guarding
        // enterPictureInPictureMode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && MediaKit.enablePictureInPicture
                && isInPictureInPictureMode
    }

    override fun onDestroy() {
        super.onDestroy()
        media_plan_player.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Set before playPlanVideo is called below.
        media_plan_player.setCacheFolderPath(cacheDir.absolutePath)
        // Referer header passed to the player along with the video request.
        val header = HashMap<String,String>().apply {
            put("Referer", "https://player-referer.example/")
        }

        // Playback starts at playProcess, which onCreate may have raised from local storage.
        media_plan_player.playPlanVideo(videoTitle, videoPath, playProcess, header)

        media_plan_player.setVideoPlayCallback(object : SuperVideoPlayer.VideoPlayCallback {

            override fun onPlayBegin() {
                Log.d(TAG, "onPlayBegin")
            }

            override fun onSwitchPip() {
                Log.d(TAG, "onSwitchPip")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MediaKit.enablePictureInPicture) {
                    // Records the full-screen size before shrinking, so the exit branch of
                    // onPictureInPictureModeChanged can compare against it.
                    this@PlanPlayerActivity.window.windowManager.defaultDisplay.getSize(normalSize)
                    this@PlanPlayerActivity.enterPictureInPictureMode(
                        PictureInPictureParams.Builder().build()
                    )
                }
            }

            override fun onProgress(duration: Int, progress: Int) {
                playProcess = progress
                // With savedProcess 10, progress 15 is not written because 5 is not greater than
                // 5; progress 16 is written and becomes savedProcess. After a backward seek the
                // difference is negative, so nothing is written until progress passes the saved
                // value by more than the interval.
                if (playProcess - savedProcess > SAVE_PROGRESS_INTERVAL) {
                    savedProcess = playProcess
                    saveProgress(videoPrefix, videoPath, savedProcess)
                }
            }

            override fun onNetDisconnect() {
                Log.d(TAG, "onNetDisconnect")
            }

            override fun onFileNotFound() {
                Log.d(TAG, "onFileNotFound")
            }

            override fun onBack() {
                Log.d(TAG, "onCloseClick")
                // 点击了返回按钮后就关闭播放器
                this@PlanPlayerActivity.finish()
            }

            override fun onPlayFinish() {
                Log.d(TAG, "onPlayFinish")
                // finish goes through the override below, so the result carries the final
                // progress.
                this@PlanPlayerActivity.finish() // 播放完毕后关闭播放器
            }
        })

        // The loader is installed only for a non-empty JSON array; otherwise no keynote loader is
        // set.
        if (isKeynoteValid()) {
            media_plan_player.setKeynoteLoader(object : PlanVideoView.KeynoteLoader {
                override fun onShowKeynote(time: String): String {
                    // The template is read from assets on every call; if it is missing, the empty
                    // string is logged and still returned.
                    var htmlStr = getFromAssets("1/1.html")
                    if (htmlStr.isEmpty()) {
                        Log.w(TAG, "onLoadKeynoteHtml: Keynote html not found from assets.")
                    }
                    // The literal placeholders ${ppts} and ${position} are replaced by the raw
                    // keynote JSON and the time string; the backslash stops Kotlin from treating
                    // them as string templates.
                    htmlStr = htmlStr.replace("\${ppts}", keynoteJson, false)
                    htmlStr = htmlStr.replace("\${position}", time, false)
                    Log.d(TAG, "onLoadKeynoteHtml: htmlStr=$htmlStr")
                    return htmlStr
                }

                override fun getBaseUrl(): String {
                    // Points at the template's own asset location, so relative references in the
                    // HTML resolve inside the asset folder.
                    return "file:///android_asset/1/1.html"
                }
            })
        }
    }

    /**
     * Valid means not blank, parses as a JSON array, and has at least one element, so both "[]"
     * and "{}" return false.
     */
    private fun isKeynoteValid(): Boolean {
        if (keynoteJson.isBlank()) {
            Log.d(TAG, "无讲义数据")
            return false
        }
        try {
            if (JSONArray(keynoteJson).length() == 0) {
                Log.d(TAG, "讲义数据有效，但是没有内容")
                return false
            }
        } catch (e: JSONException) {
            Log.d(TAG, "无效的讲义数据")
            return false
        }
        Log.d(TAG, "讲义数据验证有效")
        return true
    }

    /**
     * Back, play finish and picture-in-picture exit all end here, so the result intent always
     * carries playProcess and videoPrefix.
     */
    override fun finish() {
        val data = Intent()
        data.putExtra(ARG_PLAY_PROCESS, playProcess)
        data.putExtra(ARG_VIDEO_PREFIX, videoPrefix)
        Log.d(TAG, "页面关闭，最后播放进度：$playProcess")
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    /**
     * 当画中画模式改变时的回调。
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        media_plan_player.handleOnPictureInPictureModeChanged(isInPictureInPictureMode)
        Log.d(TAG, "isInPictureInPictureMode=$isInPictureInPictureMode")
        Log.d(TAG, "newConfig=$newConfig")

        if (isInPictureInPictureMode) {
            // 进入了画中画模式，若进入前未保存播放界面尺寸则在此保存
            if (normalSize.x == 0 && normalSize.y == 0) {
                this.window.windowManager.defaultDisplay.getSize(normalSize)
            }
        } else {
            // 退出了画中画模式
            // 如果界面尺寸与进入画中画前不同，则关闭视频界面
            val newSize = Point()
            this.window.windowManager.defaultDisplay.getSize(newSize)
            // Point equality compares x and y; if the size changed after leaving
            // picture-in-picture the player closes, and if it is unchanged the player stays open.
            if (normalSize != newSize) {
                finish()
            }
        }
    }

    /**
     * Reads an asset as text, joining lines without separators; any exception, such as a missing
     * file, gives "".
     */
    private fun getFromAssets(fileName: String): String {
        try {
            val inputReader = InputStreamReader(resources.assets.open(fileName))
            val bufReader = BufferedReader(inputReader)
            var line: String? = ""
            var result = ""
            // The lambda assigns line and returns it, so the loop ends when readLine returns null
            // at the end of the stream.
            while ({ line = bufReader.readLine();line }() != null)
                result += line
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    private fun uploadPlayProgress() {
        val loginAccount = PlanModuleKotlin().getLoginName()
        // The ids come straight from the launch intent, with "" when an extra is absent.
        val planId = intent.getStringExtra(ARG_PLAN_ID) ?: ""
        val courseId = intent.getStringExtra(ARG_COURSE_ID) ?: ""
        val chapterId = intent.getStringExtra(ARG_CHAPTER_ID) ?: ""

        // The outcome is only logged; on failure nothing is retried, and local storage keeps the
        // last throttled value.
        ApiPlan().saveProgress(
            loginAccount,
            planId,
            courseId,
            chapterId,
            playProcess.toString(),
            object : Network.OnResponseBaseListener {
                override fun onSuccess() {
                    Log.d(TAG, "uploadPlayProgress::saveProgress::onSuccess")
                }

                override fun onFailure(status: Int, message: String) {
                    Log.d(
                        TAG,
                        "uploadPlayProgress::saveProgress::onFailure = $status $message"
                    )
                }

                override fun onError(message: String) {
                    Log.d(TAG, "uploadPlayProgress::saveProgress::onError = $message")
                }
            })
    }
}
