/*
 * Shows a horizontally scrolling strip of six image tiles, with a SeekBar under it that tracks how
 * far the strip has scrolled. The init block sets up the layout manager, the adapter and a scroll
 * listener. On every scroll the listener rescales the SeekBar to the scrollable distance and moves
 * its progress to the current offset. Each tile gets a fixed background and a click handler. The
 * handler does nothing unless isLogin passes. If it passes, it calls toSaveUserSubject and then
 * opens that tile's screen.
 */
package com.ixdalio.questionbank.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.activity.ExamHistoryActivity
import com.ixdalio.questionbank.activity.FavorListActivity
import com.ixdalio.questionbank.activity.PaperListActivity
import com.ixdalio.questionbank.activity.ReportActivity
import com.ixdalio.questionbank.activity.WrongListActivity
import com.ixdalio.questionbank.isLogin
import com.ixdalio.questionbank.toSaveUserSubject
import com.ixdalio.rx.network.questionbank.PaperType

class MyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    /**
     * Because this LinearLayout is passed as the root, the inflated children are attached to it
     * and the returned view is this layout itself, so every findViewById below searches its own
     * children.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.my_recyclerview_layout, this)

    init {
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context,
            RecyclerView.HORIZONTAL,
            false)
        // The adapter receives this view's context and later casts it to Activity, so the view
        // must be inflated with an Activity context.
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = MyAdapter(context)
        view.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
            {
                super.onScrolled(recyclerView, dx, dy)
                //水平来说
                // 范围（Range）：内容总宽度
                // 可见范围（Extent）：RecyclerView 可见宽度
                // 偏移量（Offset）：已经滚动的 px
                var mRecyclerViewWdith = recyclerView.computeHorizontalScrollExtent()
                var mOffset = recyclerView.computeHorizontalScrollOffset()
                var mRecyclerViewMaxScrollX = recyclerView.computeHorizontalScrollRange()
                Log.i("offset", mOffset.toString())
                Log.i("range", mRecyclerViewMaxScrollX.toString())
                // The maximum is the furthest offset the strip can reach. For example, with 1600px
                // of content and 1080px visible, max is 520, and a 260px offset puts the thumb
                // halfway. It is recomputed on each call because the range can change as items are
                // laid out.
                view.findViewById<SeekBar>(R.id.indicator_point).max = mRecyclerViewMaxScrollX - mRecyclerViewWdith
                // RecyclerView also reports onScrolled with dx of 0 after a layout pass, and in
                // that case the indicator resets to the start. Both non-zero directions set
                // progress to the same offset and differ only in what they log.
                if (dx == 0)
                {
                    view.findViewById<SeekBar>(R.id.indicator_point).progress = 0
                }
                else if (dx > 0)
                {
                    Log.i("dx------", "右滑")
                    view.findViewById<SeekBar>(R.id.indicator_point).progress = mOffset
                }
                else if (dx < 0)
                {
                    Log.i("dx------", "左滑")
                    view.findViewById<SeekBar>(R.id.indicator_point).progress = mOffset
                }
            }
        })
    }

    /**
     * Binds a fixed set of six tiles, and its item count must match the positions handled in
     * onBindViewHolder.
     */
    class MyAdapter(private val context: Context) : RecyclerView.Adapter<MyAdapter.ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val view = holder.itemView.findViewById<ImageView>(R.id.image_view)
            val layoutParams = view.layoutParams
            // Each tile is a quarter of the screen width, so about four show at once. On a
            // 1080px-wide screen each is 270px. The layout params object is changed in place.
            layoutParams.width = getScreenWidth() / 4;
            // Each position gets its own background and destination. A position outside 0 to 5
            // would keep whatever listener a recycled holder already had.
            when(position) {
                0 -> {
                    view.setBackgroundResource(R.drawable.home_past)
                    view.setOnClickListener {
                        // The item's context comes from the adapter's context, so this cast holds
                        // only while the strip lives in an Activity.
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            // The Past and Mock tiles open the same list screen and are told apart
                            // only by the PaperType argument.
                            PaperListActivity.startPaperListActivity(view.context as Activity, PaperType.Past)
                        }
                    }
                }
                1 -> {
                    view.setBackgroundResource(R.drawable.home_mock)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            PaperListActivity.startPaperListActivity(view.context as Activity, PaperType.Mock)
                        }
                    }
                }
                2 -> {
                    view.setBackgroundResource(R.drawable.home_report)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            // These tiles launch their own activity directly with a plain Intent
                            // that carries no extras.
                            toSaveUserSubject(view.context)
                            (view.context as Activity).startActivity(Intent(view.context, ReportActivity::class.java))
                        }
                    }
                }
                3 -> {
                    view.setBackgroundResource(R.drawable.home_exam_history)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            (view.context as Activity).startActivity(Intent(view.context, ExamHistoryActivity::class.java))
                        }
                    }
                }
                4 -> {
                    view.setBackgroundResource(R.drawable.home_wrong_list)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            (view.context as Activity).startActivity(Intent(view.context, WrongListActivity::class.java))
                        }
                    }
                }
                5 -> {
                    view.setBackgroundResource(R.drawable.home_favor_list)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            (view.context as Activity).startActivity(Intent(view.context, FavorListActivity::class.java))
                        }
                    }
                }
            }
        }

        /**
         * Reads the display size in pixels through the Activity's window manager on every bind. It
         * fails if the context is not an Activity.
         */
        private fun getScreenWidth(): Int {
            val windowManager = (context as Activity).windowManager
            val display = windowManager.defaultDisplay
            val outSize = Point()
            display.getSize(outSize)
            return outSize.x
        }

        override fun getItemCount(): Int {
            return 6
        }

        /**
         * Holds no cached views, so the image view is looked up again on each bind.
         */
        inner class ItemHolder(item: View) : RecyclerView.ViewHolder(item)
    }
}
