/*
 * Shows text collapsed to two lines, with a label below it that expands or collapses the text.
 * After each setcontent call, the next layout pass checks the line count once. Longer text is
 * clipped and the label shown; shorter text hides the label. Clicks post an InnerRunnable that
 * switches between two lines and unlimited lines, and swaps the label text and arrow icon to
 * match.
 */
package com.ixdalio.planmodulekotlin.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdalio.planmodulekotlin.R

class ExpandTextView : LinearLayout, View.OnClickListener {

    private lateinit var contentView: TextView
    private lateinit var operateView: TextView
    private val max_lines = 2//可折叠的默认最大行数
    /**
     * False means the next onLayout must check lineCount again; setcontent resets it so new text
     * is re-measured once.
     */
    private var flag: Boolean = false
    private var isExpanded: Boolean = false
    private lateinit var runable:InnerRunnable

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, i: Int) : super(context, attrs, i) {
        initLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (!flag) {
            flag = !flag
            if (contentView.lineCount > max_lines) {
                isExpanded = false
                operateView.visibility = View.VISIBLE
                contentView.maxLines = max_lines
                operateView.text = "展开更多"
                operateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand_down, 0, 0, 0)
            } else {
                operateView.visibility = View.GONE
                // Text here has at most two lines, so this limit does not clip it.
                contentView.maxLines = max_lines + 1
            }
        }
    }

    fun setcontent(text: String?) {
        contentView.text=text
        flag=false
    }

    override fun onClick(v: View?) {

        // Posting runs the toggle later on the view's message queue rather than inside the click
        // callback.
        this.post(runable)
    }

    /**
     * 初始化
     */
    private fun initLayout() {
        val view = LayoutInflater.from(context).inflate(R.layout.expand_textview, this)
        contentView = view.findViewById(R.id.info)
        operateView = view.findViewById(R.id.expanded_view)
        operateView.setOnClickListener(this)
        runable = InnerRunnable()
    }

    inner class InnerRunnable : Runnable {
        override fun run() {
            if (isExpanded) {
                contentView.maxLines = max_lines
                operateView.text = "展开更多"
                isExpanded = false
            } else {
                // Integer.MAX_VALUE lifts the line limit so the full text shows.
                contentView.maxLines = Integer.MAX_VALUE
                operateView.text = resources.getString(R.string.retract)
                isExpanded = true
            }
            operateView.setCompoundDrawablesWithIntrinsicBounds(
                    if (isExpanded) R.drawable.expand_up else R.drawable.expand_down,
             0, 0, 0)
        }
    }

}
