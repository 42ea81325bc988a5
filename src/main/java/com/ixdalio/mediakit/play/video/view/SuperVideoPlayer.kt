/*
 * Hosts a video view whose playback is run by a VideoCompatDelegate created during construction,
 * with a bottom MediaController, a top MediaToolbar, a loading view and a tip text inflated into
 * this layout. Player events arrive through playerCompatListener, which updates those views and
 * forwards to the host's VideoPlayCallback. Controller and toolbar buttons come back through
 * MediaControl, which drives the delegate. A MyHandler message toggles the controls 4000 ms after
 * they are shown or playback resumes; pausing, dragging and completion cancel it. A
 * MediaPhoneStateListener is started when playback starts and stopped on pause, completion and new
 * URLs, and it is checked to pause playback while it reports the app in background.
 */
package com.ixdalio.mediakit.play.video.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.databinding.ViewMediaPlayerBinding
import com.ixdalio.mediakit.listener.MediaPhoneStateListener
import com.ixdalio.mediakit.play.video.OnPlayerCompatListener
import com.ixdalio.mediakit.play.video.VideoCompatDelegate
import com.ixdalio.mediakit.play.video.util.formattedTime
import java.lang.ref.WeakReference

/**
 * Subclasses supply checkPlayer. Construction runs initView from the init block, so the delegate,
 * the handler and the phone listener are wired before any public method is called.
 */
abstract class SuperVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated lazily on first access with attachToRoot true, so the first use of binding, in
     * initView, adds the layout as this view's child.
     */
    protected val binding: ViewMediaPlayerBinding by lazy {
        ViewMediaPlayerBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }
    /**
     * Written only by play event 4 from the values the delegate reports; exposed to subclasses and
     * not read in this class.
     */
    protected var duration = 0
    protected var progress = 0
    /**
     * Created in initView; every use is null-checked because it is assigned only after the
     * property initializers run.
     */
    private var mHandler: MyHandler?= null
    //仅在全屏模式下可用
    protected var isTouchBackForwardAvailable = false
        get() = field && mCurrPageType == MediaController.PageType.EXPAND
    private var delegate: VideoCompatDelegate? = null
    private var mVideoPlayCallback: VideoPlayCallback? = null
    /**
     * Kept in step with the controller by setPageType. EXPAND makes the touch listener consume
     * events and enables drag seeking.
     */
    private var mCurrPageType = MediaController.PageType.SHRINK//当前显示模式
    //是否可使用顶部MediaToolbar
    protected var isMediaToolbarAvailable = true
    /**
     * One instance serves as the callback for both the controller and the toolbar; initView
     * registers it with each.
     */
    private val mMediaControl = MediaControl()
    //由子类实现，在创建播放代理之前调用
    abstract fun checkPlayer()

    /**
     * 以弱引用持有播放器与上下文，处理定时隐藏控制条的消息
     */
    private class MyHandler(player: SuperVideoPlayer, context: Context) : Handler(){
        // Weak references let a delayed message arrive after the view is gone without keeping it
        // alive. The message is dropped once either reference is cleared.
        private val mPlayer: WeakReference<SuperVideoPlayer> = WeakReference(player)
        private val mContextRef: WeakReference<Context> = WeakReference(context)

        override fun handleMessage(msg: Message) {
            val player = mPlayer.get()?: return
            // MSG_HIDE_CONTROLLER toggles the controls rather than forcing them hidden, so it
            // hides them only when they are showing.
            when (msg.what) {
                MSG_HIDE_CONTROLLER -> {
                    mContextRef.get()?.let {
                        player.showOrHideController(it)
                    }
                }
            }
        }
    }

    /**
     * Receives events from the delegate set up in initView. The fields below keep their values
     * across the calls of one touch gesture.
     */
    private val playerCompatListener = object : OnPlayerCompatListener {
        private var touchDownX = 0f
        // Seek offset in the units of the delegate's duration. It is computed on move, applied on
        // up and reset to 0 on down.
        private var xLength = 0

        // Event codes are matched as raw integers; codes not listed fall into the empty else
        // branch and are ignored.
        override fun onPlayEvent(event: Int, progress: Int, duration: Int) {
            when(event){
                9 -> {
                    mVideoPlayCallback?.onFileNotFound()
                }
                8 -> {
                    mVideoPlayCallback?.onNetDisconnect()
                }
                3 -> {
                    // When the phone listener reports background, playback is paused as soon as it
                    // begins, but the loading view is still hidden and the play state still set.
                    if (mPhoneListener.isInBackground) {
                        delegate?.pausePlay()
                    }
                    hideProgressView()
                    binding.playerController.setPlayState(MediaController.PlayState.PLAY)
                    mVideoPlayCallback?.onPlayBegin()
                }
                5 -> {
                    onCompletion()
                }
                6 -> {
                    showProgressView(true)
                }
                7 -> {
                    hideProgressView()
                }
                4 -> {
                    // The parameters are stored here, yet updatePlayTime and updatePlayProgress
                    // query the delegate again rather than using them.
                    this@SuperVideoPlayer.duration = duration
                    this@SuperVideoPlayer.progress = progress
                    updatePlayTime()
                    updatePlayProgress()
                    mVideoPlayCallback?.onProgress(duration, progress)
                }
                2 -> {
                    if (mPhoneListener.isInBackground) {
                        delegate?.pausePlay()
                    }
                }
                else -> {
                }
            }
        }

        // The return value tells the caller whether the event is consumed: true in EXPAND for any
        // action, false otherwise.
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // With drag seeking off, a down toggles the controls. With it on, the down
                    // only records the start x, and the toggle waits for the up.
                    if (isTouchBackForwardAvailable) {
                        touchDownX = event.x
                        xLength = 0
                    } else {
                        showOrHideController(context)
                        MediaLog.d("触控显示隐藏控制条")
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isTouchBackForwardAvailable){
                        delegate?.let { player ->
                            val totalTime = player.getDuration()
                            val currentTime = player.getCurrentProgress()
                            val moveX = event.x - touchDownX
                            // Drags of 100 px or less in either direction count as no seek.
                            // Example: moveX 230 gives xLength 4; with current 10 and total 12 the
                            // target 14 exceeds the total, so xLength is clamped to 2.
                            if (Math.abs(moveX) - 100 > 0) {
                                xLength = (moveX / 50).toInt()    //每50px折算为一个进度单位
                                MediaLog.d("总时长：$totalTime 正在播放点：$currentTime 滑动距离：$xLength")
                                val currentPositionTmp = currentTime + xLength
                                if (currentPositionTmp > totalTime){
                                    xLength = totalTime - currentTime
                                    MediaLog.d("滑动播放点超出总时长")
                                }
                                if (currentPositionTmp < 0){
                                    xLength = -currentTime
                                    MediaLog.d("滑动播放点低于初始时长")
                                }
                                showTipText("${currentPositionTmp.formattedTime()} / ${totalTime.formattedTime()}")
                            } else {
                                xLength = 0
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (isTouchBackForwardAvailable) {
                        delegate?.let { player ->
                            var totalTime = player.getDuration()
                            var currentTime = player.getCurrentProgress()
                            MediaLog.d("总时长：$totalTime 正在播放点：$currentTime 滑动距离：$xLength")
                            // Offsets of magnitude 0 or 1 are treated as a tap, and a clamped
                            // offset can fall into this range. Example: current 5 and xLength 4
                            // give seekTo(9); xLength -8 gives -3, which is clamped to 0.
                            if (Math.abs(xLength) > 1) {
                                currentTime += xLength
                                if (currentTime > totalTime) {
                                    currentTime = totalTime
                                    MediaLog.d("滑动播放点超出总时长，播放完成")
                                }
                                if (currentTime < 0){
                                    currentTime = 0
                                    MediaLog.d("滑动播放点低于初始时长，从头播放")
                                }
                                player.seekTo(currentTime)
                                MediaLog.d("滑动完成，播放点：$currentTime")
                            }
                        }
                        // After a gesture in drag mode the controls toggle once, whether or not a
                        // seek happened.
                        showOrHideController(context)
                        MediaLog.d("快进快退调整后显示隐藏控制条")
                    }
                    // Runs for every up or cancel, so a tip left from a move is removed even when
                    // drag mode is off.
                    hideTipText()
                }
            }
            if (mCurrPageType == MediaController.PageType.EXPAND) {
                return true
            }
            return false
        }
    }


    /**
     * 播放地址
     * @param vodUrl 播放地址
     * @param position 播放位置
     * @param header 请求头
     */
    fun setPlayUrl(vodUrl: String, position: Int, header: Map<String, String>?=null) {
        // Does nothing when no delegate was created. Phone listening and the current playback stop
        // before the new start, the loading view shows on black, and the controller's maximum
        // progress is reset. Listening resumes only when startPlay returns 0.
        delegate?.let {
            mPhoneListener.stopListen()
            it.stopPlay(true)
            showProgressView(false)
            binding.playerController.resetPlayMaxProgress()
            if (it.startPlay(vodUrl, position, header) == 0) {
                mPhoneListener.startListen()
            }
        }
    }

    fun updateTitle(title: String) {
        binding.playerToolbar.updateTitle(title)
    }

    /**
     * Reached from play event 5. It cancels the hide timer with the controller visible and shows
     * the finish state using the delegate's duration. It then stops phone listening and pins the
     * controller, and the toolbar if allowed, visible.
     */
    private fun onCompletion() {
        stopHideTimer(true)
        delegate?.let { binding.playerController.playFinish(it.getDuration()) }
        mVideoPlayCallback?.onPlayFinish()
        mPhoneListener.stopListen()
        alwaysShowController()
    }

    fun setVideoPlayCallback(videoPlayCallback: VideoPlayCallback) {
        mVideoPlayCallback = videoPlayCallback
    }

    /**
     * The controller and this view must change page type together, because the touch logic reads
     * mCurrPageType.
     */
    fun setPageType(pageType: MediaController.PageType) {
        binding.playerController.setPageType(pageType)
        mCurrPageType = pageType
    }

    fun forceLandscapeMode(){
        binding.playerController.forceLandscapeMode()
    }

    /**
     * isShowController decides whether the controller stays visible or is set GONE at once,
     * without animation. Phone listening stays stopped until goOnPlay.
     */
    fun pausePlay(isShowController: Boolean) {
        delegate?.pausePlay()
        binding.playerController.setPlayState(MediaController.PlayState.PAUSE)
        stopHideTimer(isShowController)
        mPhoneListener.stopListen()
    }

    /**
     * Restarts the 4000 ms timer, so the controls toggle by themselves again after resuming.
     */
    fun goOnPlay() {
        delegate?.resumePlay()
        binding.playerController.setPlayState(MediaController.PlayState.PLAY)
        resetHideTimer()
        mPhoneListener.startListen()
    }

    /**
     * Leaves the controller visible in the paused state with no timer pending. stopPlay is called
     * here with no argument, while setPlayUrl passes true.
     */
    fun onDestroy() {
        binding.playerController.setPlayState(MediaController.PlayState.PAUSE)
        stopHideTimer(true)
        delegate?.stopPlay()
    }

    /**
     * Order matters: checkPlayer runs before createDelegate, and the delegate must exist before it
     * is handed to the phone listener. This runs during superclass construction, so properties
     * that a subclass initializes are not yet set when checkPlayer runs.
     */
    private fun initView() {
        binding.playerController.setMediaControl(mMediaControl)
        binding.playerToolbar.setMediaControl(mMediaControl)
        checkPlayer()
        delegate = VideoCompatDelegate.createDelegate(context)
        delegate?.initView(binding.playerCompatFrame, playerCompatListener)
        mPhoneListener.delegate = delegate
        mHandler = MyHandler(this, context)
    }

    /**
     * Blank paths are logged and not passed on; without a delegate the call has no effect.
     */
    fun setCacheFolderPath(path: String) {
        if (path.isNotBlank()){
            delegate?.setCacheFolderPath(path)
        }else{
            MediaLog.d("缓存目录地址为空")
        }
    }

    /**
     * 开始加载视频
     */
    fun loadVideo() {
        // Only starts the hide timer and shows the play state; the delegate's startPlay is reached
        // through setPlayUrl.
        resetHideTimer()
        binding.playerController.setPlayState(MediaController.PlayState.PLAY)
    }

    /**
     * On entering picture-in-picture, any pending timer message is replaced by one delivered at
     * once, which toggles the controls. Leaving the mode does nothing.
     */
    fun handleOnPictureInPictureModeChanged(isInPictureInPictureMode: Boolean){
        if (isInPictureInPictureMode){
            mHandler?.let { handler ->
                handler.removeMessages(MSG_HIDE_CONTROLLER)
                handler.sendEmptyMessage(MSG_HIDE_CONTROLLER)
            }
        }
    }

    private fun updatePlayTime() {
        delegate?.let { player ->
            val totalTime = player.getDuration()
            val currentTime = player.getCurrentProgress()
            binding.playerController.setPlayProgressTxt(currentTime, totalTime)
        }
    }

    private fun updatePlayProgress() {
        delegate?.let { player ->
            val totalTime = player.getDuration()
            val currentTime = player.getCurrentProgress()
            val secondProgress = player.getBufferProgress()
            // The progress bar is left untouched until the delegate reports a positive duration.
            if (totalTime > 0) {
                binding.playerController.setProgressBar(totalTime, currentTime, secondProgress)
            }
        }
    }

    /**
     * true gives a transparent backdrop (event 6), false a black one (setPlayUrl).
     */
    private fun showProgressView(isTransparentBg: Boolean) {
        binding.playerLoading.let {
            it.visibility = View.VISIBLE
            it.setBackgroundResource(if (isTransparentBg) android.R.color.transparent else android.R.color.black)
        }
    }

    private fun hideProgressView() {
        binding.playerLoading.visibility = View.GONE
    }

    private fun showTipText(showText: String) {
        binding.playerTipText.let {
            it.text = showText
            it.visibility = View.VISIBLE
        }
    }

    private fun hideTipText() {
        binding.playerTipText.visibility = View.GONE
    }

    /**
     * Implements both the controller and the toolbar callbacks, so either widget routes its
     * buttons to the same delegate and VideoPlayCallback.
     */
    private inner class MediaControl : MediaController.MediaControlCallback, MediaToolbar.MediaToolbarCallback {

        override fun onRateChange(rate: Float) {
            delegate?.onRateChange(rate);
        }

        override fun onPipTurn() {
            mVideoPlayCallback?.onSwitchPip()
        }

        override fun onPlaylistTurn() {
            mVideoPlayCallback?.onPlaylist()
        }

        /**
         * Toggles on the delegate's own playing state, not on the button's state; nothing happens
         * without a delegate.
         */
        override fun onPlayTurn() {
            delegate?.let { player ->
                if (player.isPlaying()) {
                    pausePlay(isShowController = true)
                } else {
                    goOnPlay()
                }
            }
        }

        override fun onPageTurn() {
            mVideoPlayCallback?.onSwitchPageType()
        }

        override fun onProgressTurn(state: MediaController.ProgressState, progress: Int) {
            // START cancels the hide timer so the controls stay up while the user drags, and STOP
            // restarts it. Any other state seeks to the given progress and refreshes the time
            // text.
            delegate?: return
            when (state) {
                MediaController.ProgressState.START -> {
                    mHandler?.removeMessages(MSG_HIDE_CONTROLLER)
                }
                MediaController.ProgressState.STOP -> {
                    resetHideTimer()
                }
                else -> {
                    delegate?.seekTo(progress)
                    updatePlayTime()
                }
            }
        }

        override fun onCloseClick() {
            // The page type is reset to SHRINK before the host is told to go back.
            setPageType(MediaController.PageType.SHRINK)
            mVideoPlayCallback?.onBack()
        }
    }

    /**
     * End listener for hide animations: the view becomes GONE only when the exit animation ends,
     * so it counts as visible while animating.
     */
    private inner class AnimationImp internal constructor(val view: View) :
        Animation.AnimationListener {

        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationStart(animation: Animation) {
        }
    }

    /**
     * player is used only to create the inner listener. Until the animation ends,
     * showOrHideController still sees the view as VISIBLE.
     */
    private fun hideController(context: Context, player: SuperVideoPlayer, view: View, animResId: Int) {
        val animation = AnimationUtils.loadAnimation(context, animResId)
        animation.setAnimationListener(player.AnimationImp(view))
        view.startAnimation(animation)
    }

    private fun showController(context: Context, view: View, animResId: Int) {
        view.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                animResId
            )
        )
    }

    /**
     * Toggles the controller and, when allowed, the toolbar, each by its own current visibility.
     * Only showing the controller restarts the hide timer; hiding reports onMediaControllerHide.
     */
    protected fun showOrHideController(context: Context) {
        binding.playerController.let {
            if (it.visibility == View.VISIBLE) {
                hideController(context, this, it, R.anim.anim_exit_from_bottom)
                mVideoPlayCallback?.onMediaControllerHide()
            } else {
                // Made visible before the enter animation starts; clearAnimation drops any
                // animation still set on the view.
                it.visibility = View.VISIBLE
                it.clearAnimation()
                showController(context, it, R.anim.anim_enter_from_bottom)
                resetHideTimer()
                mVideoPlayCallback?.onMediaControllerShow()
            }
        }
        if (isMediaToolbarAvailable){
            binding.playerToolbar.let {
                if (it.visibility == View.VISIBLE) {
                    hideController(context, this, it, R.anim.anim_exit_from_top)
                } else {
                    it.visibility = View.VISIBLE
                    it.clearAnimation()
                    showController(context, it, R.anim.anim_enter_from_top)
                }
            }
        }
    }

    /**
     * Cancels the hide timer without restarting it, so the controls stay until something toggles
     * or hides them.
     */
    protected fun alwaysShowController(){
        mHandler?.let {it.removeMessages(MSG_HIDE_CONTROLLER) }
        binding.playerController.visibility = View.VISIBLE
        if (isMediaToolbarAvailable) binding.playerToolbar.visibility = View.VISIBLE
    }

    private fun resetHideTimer() {
        mHandler?.let {
            it.removeMessages(MSG_HIDE_CONTROLLER)
            // Any earlier pending message is removed first, so at most one is queued and the 4000
            // ms count starts over.
            it.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 4000L)
        }
    }

    private fun stopHideTimer(isShowController: Boolean) {
        mHandler?.let { it.removeMessages(MSG_HIDE_CONTROLLER) }
        binding.playerController.let {
            it.clearAnimation()
            it.visibility = if (isShowController) View.VISIBLE else View.GONE
        }
    }

    /**
     * The controller stays visible if the video is playing or has progress above 0, and is
     * otherwise set GONE. Example: stopped at progress 0 means hidden.
     */
    open fun onPause() {
        keepScreenOn = false
        pausePlay(delegate?.isPlaying() == true || (delegate?.getCurrentProgress() ?: 0) > 0)

    }

    open fun onResume() {
        // Only restores keepScreenOn; playback is not resumed here.
        keepScreenOn = true
    }

    /**
     * Must stay above the init block: properties initialize in source order, and initView assigns
     * this listener's delegate during init.
     */
    private val mPhoneListener: MediaPhoneStateListener = MediaPhoneStateListener()

    init {
        initView()
    }

    /**
     * Methods with empty bodies are optional for implementers; the rest must be implemented.
     */
    interface VideoPlayCallback {

        fun onProgress(duration: Int, progress: Int)

        fun onPlaylist() {}

        fun onPlayBegin()

        fun onPlayFinish()

        fun onMediaControllerShow() {}

        fun onMediaControllerHide() {}

        fun onNetDisconnect()

        fun onFileNotFound()

        fun onSwitchPageType() {}

        fun onSwitchPip() {}

        fun onBack()
    }

    companion object {

        /**
         * The only message code that MyHandler handles.
         */
        private const val MSG_HIDE_CONTROLLER = 10

    }

}
