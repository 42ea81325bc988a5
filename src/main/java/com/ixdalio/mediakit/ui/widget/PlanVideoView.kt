/*
 * Extends SuperVideoPlayer into a player locked to landscape that can swap the video frame for an
 * HTML keynote page. When a KeynoteLoader is set, a WebView is built inside playerFrameLayout and
 * the toolbar's keynote button is wired up. Each click asks the loader for HTML at the current
 * progress value and toggles the frame between GONE and VISIBLE. That visibility is the only
 * record of which side is showing, so the button label and controller mode follow it. Resume and
 * pause calls are passed on to the WebView so it stops and starts with the player.
 */
package com.ixdalio.mediakit.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer

class PlanVideoView : SuperVideoPlayer {

    /**
     * Holds the last loader passed to setKeynoteLoader. The click handler uses the captured loader
     * parameter.
     */
    private var keynoteLoader: KeynoteLoader? = null
    /**
     * Created by createKeynote and null until a non-null loader is set, which is why every use
     * goes through a safe call.
     */
    private var webView: WebView? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * The frame starts hidden, so the first keynote click sees GONE and opens the keynote.
     */
    private fun init() {
        forceLandscapeMode()
        binding.playerFrameLayout.visibility = View.GONE
    }

    /**
     * A null loader leaves the button and any earlier listener as they were. Each non-null call
     * replaces the WebView in the frame with a new one and installs a new click listener.
     */
    fun setKeynoteLoader(loader: KeynoteLoader?) {
        this.keynoteLoader = loader
        if (loader != null) {
            createKeynote()
            binding.playerToolbar.openKeynote.visibility = View.VISIBLE
            binding.playerToolbar.openKeynote.setOnClickListener {
                val visibility = binding.playerFrameLayout.visibility
                // GONE means the video is showing, so this click opens the keynote; VISIBLE means
                // this click goes back to the video.
                val isOpenKeynote = visibility == View.GONE

                if (isOpenKeynote) {
                    // Progress is passed as its string form, so a progress of 120 reaches the
                    // loader as "120". The HTML it returns is loaded against the loader's base
                    // URL.
                    val content = loader.onShowKeynote(binding.playerController.progressView.progress.toString())
                    webView?.loadDataWithBaseURL(loader.getBaseUrl(), content, "text/html", "utf-8", null)

                    // Keeps the controller pinned while the keynote covers the video; the else
                    // branch hands it back to normal show and hide.
                    alwaysShowController()
                    binding.playerToolbar.openKeynote.setText(R.string.media_label_back_video)
                } else {
                    showOrHideController(context)
                    binding.playerToolbar.openKeynote.setText(R.string.media_label_open_keynote)
                }
                // Visibility is flipped last, after the label and controller change, so the next
                // click reads the new state.
                binding.playerFrameLayout.visibility = if (isOpenKeynote) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Each call replaces the audio button's listener. The button is only made visible here and is
     * never hidden.
     */
    fun showPlayAudio(onClick : () -> kotlin.Unit) {
        binding.playerToolbar.openAudio.visibility = View.VISIBLE
        binding.playerToolbar.openAudio.setOnClickListener {
            onClick()
        }
    }

    /**
     * Stores the URL, start position and optional headers first, then calls loadVideo, then sets
     * the title.
     */
    fun playPlanVideo(title: String, url: String, position: Int, header: Map<String, String>? = null) {
        setPlayUrl(url, position, header)
        loadVideo()
        updateTitle(title)
    }

    /**
     * Turns on the controller's fast-forward limit; nothing in this class turns it off.
     */
    fun firstPlay() {
        binding.playerController.setFastForwardLimit(true)
    }

    /**
     * getBaseUrl is used as the base for relative links in the keynote HTML. onShowKeynote
     * receives the progress string and returns the page to show.
     */
    interface KeynoteLoader {
        fun getBaseUrl(): String
        fun onShowKeynote(time: String): String
    }

    /**
     * Builds a WebView with JavaScript, file and content access on and scrollbars off, then makes
     * it the frame's only child, filling the frame in both directions.
     */
    private fun createKeynote() {
        webView = WebView(context)
        webView?.settings?.run {
            setAllowContentAccess(true)
            setAllowFileAccess(true)
            setAllowFileAccessFromFileURLs(true)
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            loadsImagesAutomatically = true
        }
        webView?.run {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            webChromeClient = WebChromeClient()
            webViewClient = WebViewClient()
        }
        // Drops any WebView left from an earlier setKeynoteLoader call, so the frame holds exactly
        // one child.
        binding.playerFrameLayout.removeAllViews()
        binding.playerFrameLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onResume() {
        super.onResume()

        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    /**
     * Overridden with an empty body, so the base class's player check does nothing for this view.
     */
    override fun checkPlayer() {
        // 此处不做播放器检查
    }
}
