/*
 * Countdown text view that is its own Runnable. setTimes seeds the minutes and seconds from a
 * millisecond value. Each run removes one second, shows the time as MM:SS, and posts itself again
 * after 1000 ms until end is set. The first run has to be posted or called by the caller.
 */
package com.ixdalio.examkit.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TimerTextView : AppCompatTextView, Runnable{

    private var secondTill: Long = 0

    /**
     * Kept in whole seconds, so setting 1500 stores 1 and reads back as 1000.
     */
    var timeTill: Long
        get() = secondTill * 1000
        set(value) {
            secondTill = value / 1000
        }

    private var end = false
    fun setEnd(end: Boolean) { this.end = end }

    var onTimeEndListener: (() -> Unit)? = null

    constructor(context: Context): super(context) {

    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
    }

    private var mHour = 0L
    private var mMin = 0L
    private var mSecond = 0L

    /**
     * Keeps only the part of timeOld within one day and folds the hours into the minutes. For
     * example, 5,430,000 ms is 1.508 h, so 1 h, 30 min and 30 s, stored as mMin 90 and mSecond 30.
     */
    fun setTimes(timeOld: Long) {
        val daysLong = 1000.0 * 60 * 60 * 24
        val hours =
            (timeOld / daysLong - Math.floor(timeOld / daysLong)) * 24
        val hoursInt = Math.floor(hours)
        val min = (hours - hoursInt) * 60
        val minInt = Math.floor(min)
        val second = (min - minInt) * 60
        val secondInt = Math.floor(second)
        mHour = hoursInt.toLong()
        mMin = minInt.toLong()
        if (mHour > 0) {
            mMin += mHour * 60
            mHour = 0
        }
        mSecond = secondInt.toLong()
    }

    /**
     * Since mHour is 0, the tick after 00:00 drives it to -1. That calls onTimeEndListener, zeroes
     * the fields and sets end, so the display shows 00:00 twice.
     */
    private fun computeTime() {
        secondTill--
        mSecond--
        if (mSecond < 0) {
            mMin--
            mSecond = 59
            if (mMin < 0) {
                mMin = 59
                mHour--
                if (mHour < 0) {
                    onTimeEndListener?.invoke()
                    mHour = 0
                    mMin = 0
                    mSecond = 0
                    end = true
                }
            }
        }
    }

    override fun run() {
        computeTime()
        // Minutes are not limited to 59, so 90 minutes shows as 90:30.
        val times =
            String.format("%02d", mMin) + ":" + String.format(
                "%02d",
                mSecond
            )

        text = times

        // setEnd(true) stops the posting, but a run that is already queued still counts down and
        // updates the text once more.
        if (!end) {
            postDelayed(this, 1000)
        }
    }


}
