/*
 * Counts down seconds on screen as hours:minutes:seconds, rescheduling itself every second through
 * postDelayed while countdownGo stays true, and calls back on each tick and once at the end.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * 倒计时文本框，需要设置方法 [setTimerDuration] 单位是秒 。
 */
class TimerTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), Runnable {

    var countdownGo: Boolean = false
    private var time = 0

    var onTimeEndCallback: () -> Unit = {}
    var onTimeTickCallback: (Int) -> Unit = {}

    /**
     *  setTimerDuration 单位是秒
     */
    fun setTimerDuration(duration: Int) {
        this.time = duration
        visibility = View.VISIBLE
        countdownGo = true
        // The first run decrements at once, so a duration of 3661 first shows 01:01:00 and ends
        // 3661 seconds later.
        run()
    }

    override fun run() {
        time--
        if (time < 0) {
            countdownGo = false
            onTimeEndCallback.invoke()
            return
        } else {
            val hour: Int = time / 3600
            val minute: Int = (time % 3600) / 60
            val second: Int = time % 60
            val hourStr = String.format("%02d", hour)
            val minuteStr = String.format("%02d", minute)
            val secondStr = String.format("%02d", second)
            text = "倒计时  $hourStr:$minuteStr:$secondStr"
            onTimeTickCallback.invoke(time)
            // Setting countdownGo to false from outside stops rescheduling after this tick,
            // without calling onTimeEndCallback.
            if (countdownGo) postDelayed(this, 1000)
        }
    }
}
