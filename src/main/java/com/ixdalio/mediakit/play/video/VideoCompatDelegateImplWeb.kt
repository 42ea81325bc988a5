/*
 * Plays video by driving an HTML page inside a WebView with javascript: URLs and turning the
 * page's callbacks into player events. Commands go through runAction, which holds them in
 * actionList until the page calls onCreate on the "android" bridge. onCreate then posts the held
 * commands to actionHandler in order, marks the player ready and sends event 1. The other bridge
 * callbacks update isPlaying, duration and currentTime, which the getters return, and pass event
 * codes through handler to the listener.
 */
package com.ixdalio.mediakit.play.video

import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.databinding.CompatViewPlayerWebBinding

class VideoCompatDelegateImplWeb : VideoCompatDelegate() {

    private var playerListener: OnPlayerCompatListener? = null
    private var webView: WebView? = null
    private var playerReady = false
    private var isPlaying = false
    private var duration = 0
    private var currentTime = 0
    /**
     * Created with a callback only, so messages arrive on the Looper of the thread that built this
     * object; bridge callbacks run off that thread and use this to hand events over. Each
     * message's what, arg1 and arg2 go to onPlayEvent unchanged.
     */
    private val handler = Handler { message ->
        playerListener?.onPlayEvent(message.what, message.arg1, message.arg2)
        return@Handler true
    }
    private val actionList = arrayListOf<String>()
    /**
     * Runs the commands queued before the page was ready, one message per command, in the order
     * they were posted.
     */
    private val actionHandler = Handler { message ->
        val webAction = message.obj
        if (webAction != null && webAction is String) {
            webView?.loadUrl(webAction ?: "")
            MediaLog.d("执行：$webAction")
        }
        return@Handler true
    }

    /**
     * Must run before commands can reach the page, since it sets the listener and the WebView that
     * runAction and actionHandler use.
     */
    override fun initView(rootView: FrameLayout, playerListener: OnPlayerCompatListener) {
        this.playerListener = playerListener
        val viewBind = CompatViewPlayerWebBinding.inflate(
            LayoutInflater.from(rootView.context), rootView as ViewGroup
        )
        webView = viewBind.webVideoView
        webView?.apply {
            settings?.apply {
                if (Build.VERSION.SDK_INT >= 21) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                domStorageEnabled = true;
                databaseEnabled = true;
                javaScriptEnabled = true;

                setAllowContentAccess(true)
                setAllowFileAccess(true)
                setAllowFileAccessFromFileURLs(true)
                setAllowUniversalAccessFromFileURLs(true)


                setSupportZoom(false);
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                setTextZoom(100);
                setUseWideViewPort(true);
                setLoadWithOverviewMode(true);

            }
        }
        webView?.apply {
            // The name "android" is the object the page's script calls; its methods are the
            // JavaScript class below.
            addJavascriptInterface(JavaScript(), "android")
            // Loading is asynchronous, so the page's onCreate callback comes later and playerReady
            // stays false until then.
            loadUrl("file:///android_asset/video/video.html")
            // When there is no listener the result is false, so the WebView still handles the
            // touch itself.
            setOnTouchListener { v, event ->
                return@setOnTouchListener playerListener?.onTouchEvent(event) ?: false
            }
        }
        if (MediaKit.showMediaLog) {
            // Runs while the page is still loading, so this command is queued and replayed once
            // onCreate arrives.
            runAction("javascript:setDebug(true);")
        }
    }

    override fun startPlay(url: String, position: Int, header: Map<String, String>?): Int {
        MediaLog.d("play position[$position] in url = $url")
        runAction(
            "javascript:start(" + jsStringLiteral(url) + "," + position + ");", header
        )
        // Always returns 0, because the result of the page's start call is not known at this
        // point.
        return 0
    }

    private fun jsStringLiteral(value: String): String {
        val builder = StringBuilder("'")
        for (c in value) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c in "/:._-?=&#~,;+@!*()[]\$") {
                builder.append(c)
            } else {
                builder.append(String.format("\\u%04x", c.code))
            }
        }
        return builder.append('\'').toString()
    }

    override fun pausePlay() {
        runAction("javascript:pause();")
        webView?.onPause()
    }

    override fun resumePlay() {
        runAction("javascript:play();")
        webView?.onResume()
    }

    override fun stopPlay(clearLastImg: Boolean) {
        runAction("javascript:pause();")
    }

    override fun seekTo(progress: Int) {
        runAction("javascript:seekToPosition($progress);")
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    override fun getDuration(): Int {
        return duration
    }

    override fun getCurrentProgress(): Int {
        return currentTime
    }

    override fun getBufferProgress(): Int {
        return currentTime
    }

    override fun onRateChange(rate: Float) {

    }

    override fun setCacheFolderPath(path: String) {
        webView?.settings?.apply {
            System.out.println("cacheDirPath=" + path)
            setAppCachePath(path)//设置 缓存路径

            setAppCacheEnabled(true)//开启 缓存功能
        }
    }

    // Actions issued before the page reports ready are queued and replayed in onCreate
    private fun runAction(action: String, header: Map<String, String>? = null) {
        synchronized(actionList) {
            if (playerReady) {
                if (header == null) webView?.loadUrl(action)
                else webView?.loadUrl(action, header)
            } else {
                actionList.add(action)
                MediaLog.d("待执行：$action")
            }
        }
    }

    /**
     * Methods here are called by the page's script, on a thread other than the one that owns
     * handler and actionHandler.
     */
    inner class JavaScript {
        @JavascriptInterface
        fun onCreate() {
            MediaLog.i("onCreate")
            // Posting the queue and setting playerReady happen under the same lock as runAction,
            // so a command is either queued before the replay or sent directly afterward, and
            // never lost.
            synchronized(actionList) {
                actionList.forEach {
                    actionHandler.sendMessage(
                        actionHandler.obtainMessage(
                            0, it
                        )
                    )
                }
                actionList.clear()
                MediaLog.d("待执行事件执行完成")
                playerReady = true
            }
            handler.sendEmptyMessage(1)
        }

        @JavascriptInterface
        fun onBuff(type: String) {
            MediaLog.i("onBuff:$type")
            // Only the "loadstart" and "end" types send events; any other type is logged and
            // ignored.
            when (type) {
                "loadstart" -> {
                    handler.sendEmptyMessage(6)
                }

                "end" -> {
                    handler.sendEmptyMessage(7)
                }
            }
        }

        @JavascriptInterface
        fun onPlay(duration: Int) {
            MediaLog.i("onPlay$duration")
            // The duration argument is only logged here; the stored duration is set by onPlaying.
            handler.sendEmptyMessage(2)
            isPlaying = true
            handler.sendEmptyMessage(3)
        }

        @JavascriptInterface
        fun onPlaying(currentTime: Int, duration: Int) {
            isPlaying = true
            MediaLog.i("onPlaying$currentTime,$duration")
            this@VideoCompatDelegateImplWeb.currentTime = currentTime
            this@VideoCompatDelegateImplWeb.duration = duration
            // The event carries the position as arg1 and the duration as arg2, in whatever units
            // the page reports.
            handler.sendMessage(
                handler.obtainMessage(
                    4, currentTime, duration
                )
            )
        }

        @JavascriptInterface
        fun onEnded() {
            MediaLog.i("onEnded")
            isPlaying = false
            handler.sendEmptyMessage(5)
        }

        @JavascriptInterface
        fun onPause() {
            MediaLog.i("onPause")
            // Sends no event, so the listener learns of a pause only through its own calls to
            // isPlaying.
            isPlaying = false
        }

        @JavascriptInterface
        fun onError(error: String) {
            MediaLog.i("onError:$error")
            // The page could not load or decode the video: the player is told, as the other player
            // tells it of a file it can't play.
            isPlaying = false
            handler.sendEmptyMessage(OnPlayerCompatListener.PLAY_EVENT_FILE_NOT_FOUND)
        }
    }
}
