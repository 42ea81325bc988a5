/*
 * Hosts a toolbar layout inflated into this FrameLayout. It exposes the two open text views to
 * callers and forwards taps on the close control to a callback set through setMediaControl. Until
 * that callback is set, close taps do nothing, and the title changes only through updateTitle.
 */
package com.ixdalio.mediakit.play.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.ixdalio.mediakit.databinding.ViewMediaToolbarBinding

class MediaToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface MediaToolbarCallback {
        fun onCloseClick()
    }

    private var mMediaToolbarCallback: MediaToolbarCallback? = null

    /**
     * Inflated with attachToParent true, so the layout's views become children of this view during
     * construction.
     */
    private val binding =
        ViewMediaToolbarBinding.inflate(LayoutInflater.from(context), this, true)

    val openKeynote: TextView = binding.mediaToolbarOpenKeynote
    val openAudio: TextView = binding.mediaToolbarOpenAudio

    init {
        initView()
    }

    fun setMediaControl(mediaControl: MediaToolbarCallback) {
        this.mMediaToolbarCallback = mediaControl
    }

    private fun initView() {
        binding.mediaToolbarClose.setOnClickListener {
            this.mMediaToolbarCallback?.onCloseClick()
        }
    }

    fun updateTitle(title: String) {
        binding.mediaToolbarTitle.text = title
    }
}
