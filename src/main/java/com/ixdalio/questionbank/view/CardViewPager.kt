/*
 * Shows a horizontally scrolling banner of ad images with an indicator dot per item,
 * auto-advancing every five seconds when there is more than one item. setDataList stores the list
 * and calls initUI, which rebuilds the dots, wires a fresh adapter and page listener onto the
 * inflated ViewPager, and starts or stops the timer. The timer runs on a single background thread
 * and only posts a message to MyHandler, which moves the pager forward on the thread that created
 * it. Dragging stops the timer and settling restarts it; destory must be called to shut the
 * executor down.
 */
package com.ixdalio.questionbank.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adClick
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.rx.network.ad.AdModel
import com.jallevo.app.rx.base.image.BaseImage
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class CardViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    companion object {
        /**
         * Rounds half up, e.g. 2 dp at density 2.0 gives 2 * 2 + 0.5 = 4.5, truncated to 4 px.
         */
        fun dip2px(context: Context, dpValue: Float): Int {
            val scale: Float = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }

        /**
         * Held in the companion object, so one value is shared by every CardViewPager instance and
         * the last setDataList call decides it.
         */
        private var isAutoPlay: Boolean = true
    }

    private val view = LayoutInflater.from(context).inflate(R.layout.card_viewpager, this, true)

    private var scheduledExecutorService: ScheduledExecutorService? = null
    private val dotViewsList = ArrayList<View>()
    private var handler: MyHandler? = null
    private var mList: List<AdModel> = ArrayList<AdModel>()


    fun destory() {
        stopPlay()
    }

    /**
     * clipChildren is false only for multi-item lists outside QbEvaluation, which lets pages draw
     * beyond their bounds.
     */
    fun setDataList(mList: List<AdModel>, location: BannerUtils.AdLocation) {
        this.mList = mList
        isAutoPlay = mList.size > 1
        view.findViewById<LinearLayout>(R.id.dotLayout).visibility = ( if (mList.size == 1) View.GONE else View.VISIBLE)
        initUI(context)
        if (location == BannerUtils.AdLocation.QbEvaluation) {
            view.findViewById<ConstraintLayout>(R.id.layout).clipChildren = true
        } else {
            view.findViewById<ConstraintLayout>(R.id.layout).clipChildren = mList.size == 1
        }
    }
    /**
     * 开始轮播图切换
     */
    private fun startPlay() {
        // A non-null executor means a timer is already running, so repeated calls never stack
        // timers; stopPlay nulls it so the next call creates a new one.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            //每五秒切换一次
            scheduledExecutorService?.scheduleAtFixedRate(SlideShowTask(), 5, 5, TimeUnit.SECONDS)
        }
    }

    /**
     * 停止轮播图切换
     */
    private fun stopPlay() {
        // shutdown stops further scheduled ticks; a task already running still finishes.
        scheduledExecutorService?.shutdown()
        scheduledExecutorService = null
    }

    /**
     * 初始化相关Data
     */
    private fun initUI(context: Context) {
        if (!isInEditMode) {
            if (isAutoPlay) {
                startPlay();
            } else {
                stopPlay();
            }
        }
        val dotLayout = view.findViewById<LinearLayout>(R.id.dotLayout)
        dotLayout.removeAllViews();
        dotViewsList.clear()
        // An empty list gives the range 0..-1, so no dots are added.
        for (i in 0..(mList.count() - 1)) {
            // 设置小圆点
            val dotView = ImageView(context)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dip2px(context, 2f);
            params.rightMargin = dip2px(context, 2f);
            dotLayout.addView(dotView, params);
            dotViewsList.add(dotView);
        }

        dotViewsList?.size?.minus(1)?.let {
            for (i in 0..it) {
                if (i == 0) {
                    dotViewsList[i].setBackgroundResource(R.drawable.dot_blue)
                } else {
                    dotViewsList[i].setBackgroundResource(R.drawable.dot_gray)
                }
            }
        }

        val vp = findViewById<ViewPager>(R.id.viewPager);
        vp.setFocusable(true);
        vp.setPageTransformer(true, ScaleTransformer());
        vp.setPageMargin(16);
        vp.setOffscreenPageLimit(3);
        // A new adapter and an added listener on every call; earlier listeners stay registered on
        // the same ViewPager.
        vp.adapter = MyPagerAdapter();
        vp.addOnPageChangeListener(MyPageChangeListener());

        // 设置ViewPager的默认项为列表长度，这样子开始就能往左滑动
        vp.setCurrentItem(mList.size);
        // Created after startPlay, but the first tick is five seconds later, so SlideShowTask
        // finds it set.
        handler = MyHandler(findViewById<ViewPager>(R.id.viewPager))
    }

    // 轮播切换到下一页的handler
    class MyHandler(viewPager: ViewPager) : Handler() {

        /**
         * A weak reference lets the ViewPager be collected even while messages are queued.
         */
        private val mViewPager = WeakReference(viewPager)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mViewPager.get()?.let {
                // Advancing by one on the Integer.MAX_VALUE-long adapter; index maps back through
                // position % size.
                val location = it.currentItem + 1
                it.setCurrentItem(location)
            }
        }
    }

    private inner class MyPagerAdapter : PagerAdapter() {

        /**
         * With several items the count is huge so paging appears endless; one item gives a single,
         * non-cycling page.
         */
        override fun getCount(): Int {
            if (mList.size == 1) {
                return 1
            } else {
                return Integer.MAX_VALUE
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view === `object`
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View.inflate(context, R.layout.card_viewpager_item, null)
            val imageView = view.findViewById<ImageView>(R.id.card_iv);
            imageView.setImageResource(R.drawable.default_null);
            val count = mList.size;
            if (count > 0) {
                // Wraps the virtual position onto the list, e.g. 3 items at position 7 gives 7 % 3
                // = 1.
                val bean: AdModel = mList[position % count];
                BaseImage.showRoundImage(bean.imageUrl, imageView);
                val listener = View.OnClickListener {
                    // The hosting context must be an AppCompatActivity, otherwise the cast throws
                    // when the image is tapped.
                    adClick.invoke(bean, context as AppCompatActivity);
                };
                imageView.setOnClickListener(listener);
            }
            container.addView(view);
            return view;
        }

        override fun restoreState(arg0: Parcelable?, arg1: ClassLoader?) {}
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    private inner class MyPageChangeListener : ViewPager.OnPageChangeListener {
        private var toAutoPlay = true
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        /**
         * Only the dot at pos % size is blue, e.g. pos 4 with 3 items highlights dot 1.
         */
        override fun onPageSelected(pos: Int) {
            if (mList.size > 1) {
                val index: Int = pos % mList.size;
                dotViewsList.size.minus(1).let {
                    for (i in 0..it) {
                        if (i == index) {
                            dotViewsList[index].setBackgroundResource(R.drawable.dot_blue);
                        } else {
                            dotViewsList[i].setBackgroundResource(R.drawable.dot_gray);
                        }
                    }
                }
            }

        }

        /**
         * The parameter carries the scroll state constant, not a page position.
         */
        override fun onPageScrollStateChanged(position: Int) {
            if (mList.size > 1) {
                when (position) {
                    //手势滑动
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        // Any manual drag stops the timer so it does not jump the page
                        // mid-gesture.
                        toAutoPlay = false
                        stopPlay();
                    }
                    //界面切换
                    ViewPager.SCROLL_STATE_SETTLING -> {
                        // 开启轮播
                        if (!toAutoPlay) {
                            toAutoPlay = true
                            startPlay();
                        }
                    }
                }
            }
        }
    }

    /**
     * 轮播缓慢切换
     */
    private inner class SlideShowTask : Runnable {
        /**
         * Runs on the executor thread; it only sends an empty message so the ViewPager is touched
         * on the handler's thread.
         */
        override fun run() {
            synchronized(findViewById<ViewPager>(R.id.viewPager)) {
                handler?.obtainMessage()?.sendToTarget()
            }
        }
    }
}
