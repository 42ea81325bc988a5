/*
 * Binds each chapter row to its study status and to the state of its video download, and turns
 * taps on the row's download button into download actions. Download state comes from the
 * downloadItems list, which is matched to chapters by title on every bind. The matched status is
 * stored as an Int in the button's tag; the click listener reads that tag to choose an action and
 * writes the next state back. On taps the tag moves from 0 to 1, from 1 to 2, and from 2 back to
 * 1, while Download.add, start and stop carry out each step. On mobile data without stored
 * permission, a dialog can save that permission and replay the click.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.CourseDetailActivity
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.base.OnRecylerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.Chapter
import com.ixdalio.planmodulekotlin.utils.NetUtil
import com.ixdalio.planmodulekotlin.utils.PreferenceUtils
import com.ixdalio.planmodulekotlin.utils.ToastUtils
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.qx.download.util.HttpUtil

/**
 * Values of chapter.study_progress.status that onBindViewHolder maps to a colored label; any other
 * non-null string leaves the status label as it was.
 */
const val COMPLETED: String = "completed"
const val INCOMPLETE: String = "incomplete"
const val NOTATTEMPTED: String = "not attempted"

/**
 * params supplies the course and plan fields that are copied into each new DownloadItem when a
 * download is first requested.
 */
class ChapterAdapter(
    private val context: Context,
    private val params: CourseDetailActivity.AdapterParams,
    private val list: ArrayList<Chapter>,
    listener: OnRecylerViewItemClickLister
) :
    BaseAdapter<Chapter>(list, listener) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chapter: Chapter = list[position]
        val itemView: View = holder.itemView
        itemView.findViewById<TextView>(R.id.chapter_name).text = chapter.title
        itemView.findViewById<TextView>(R.id.duration).text = chapter.duration
        //未学习为灰色
        if (chapter.study_progress.status == null) {
            // A null status gets the same gray not-learned label as NOTATTEMPTED; the when below
            // then takes its empty else branch for null.
            itemView.findViewById<TextView>(R.id.status)
                .setBackgroundResource(R.drawable.dark_gray_rectangle)
            itemView.findViewById<TextView>(R.id.status).text =
                itemView.context.getString(R.string.not_learn)
        }
        //未学习、未完成、学习完成的状态
        when (chapter.study_progress.status) {
            COMPLETED -> {
                itemView.findViewById<TextView>(R.id.status)
                    .setBackgroundResource(R.drawable.orange_rectangle)
                itemView.findViewById<TextView>(R.id.status).text =
                    itemView.context.getString(R.string.done)
            }
            INCOMPLETE -> {
                itemView.findViewById<TextView>(R.id.status)
                    .setBackgroundResource(R.drawable.rectangle_button)
                itemView.findViewById<TextView>(R.id.status).text =
                    itemView.context.getString(R.string.learning)
            }
            NOTATTEMPTED -> {
                itemView.findViewById<TextView>(R.id.status)
                    .setBackgroundResource(R.drawable.dark_gray_rectangle)
                itemView.findViewById<TextView>(R.id.status).text =
                    itemView.context.getString(R.string.not_learn)
            }
            else -> {
            }
        }

        // Default visibility from the network state; the download-status when below sets
        // visibility again for -1, 0, 1, 2 and 3, so this only stands for other status values.
        if (NetUtil.isNetworkAvalibleService(itemView.context)) {
            itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
        } else {
            itemView.findViewById<Button>(R.id.load_button).visibility = View.GONE
        }

        // 0: 未下载, 1: 等待下载, 2: 下载中, 3: 已下载, -1: 下载失败
        var download_status = 0
        var percent = ""
        // Linear scan: the first DownloadItem whose title equals the chapter title wins, and the
        // break stops further matching, so chapters with equal titles share one item. A chapter
        // with no match keeps status 0, shown as not downloaded.
        for (obj in downloadItems) {
            val downloadItem = obj
            if (downloadItem.title == chapter.title) {
                // The !! throws if the matched item has a null status.
                download_status = downloadItem.status!!
                // Only shown for status 2. Example: download_size 250 of total_size 1000 gives
                // 0.25, times 100 is 25, shown as "25%". A total_size of 0 or less shows fixed
                // downloading text instead of dividing.
                percent = if (downloadItem.total_size > 0) {
                    val percentFloat =
                        downloadItem.download_size.toFloat() / downloadItem.total_size.toFloat()
                    (percentFloat * 100).toInt().toString() + "%"
                } else {
                    "下载中"
                }
                // Kept on the chapter so the tag 1 click path can hand the same item to
                // Download.start.
                chapter.downloadItem = downloadItem

                chapter.downloadItem?.let {
                    if (it.status == 3) {
                        if (!TextUtils.isEmpty(it.location)) {
                            chapter.video = "file://" + it.location
                        }
                    }
                }
                break
            }
        }
        // The tag carries the status into the click listener, which casts it back to Int. It is
        // set on every bind, so a recycled row does not keep another chapter's state.
        itemView.findViewById<Button>(R.id.load_button).tag = download_status
        // Each branch sets the button's visibility and icon and the label text for one status;
        // status 3 hides the button and shows only the downloaded text.
        when (download_status) {
            -1 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button)
                    .setBackgroundResource(R.drawable.undownload)
                itemView.findViewById<TextView>(R.id.load_tv)
                    .setText(R.string.chapter_list_download_failed)
                itemView.findViewById<TextView>(R.id.load_tv).setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.red)
                )
            }

            0 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button)
                    .setBackgroundResource(R.drawable.undownload)
                itemView.findViewById<TextView>(R.id.load_tv)
                    .setText(R.string.chapter_list_undownload)
            }

            3 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.GONE
                itemView.findViewById<Button>(R.id.load_button)
                    .setBackgroundResource(R.drawable.pausedown)
                itemView.findViewById<TextView>(R.id.load_tv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.load_tv)
                    .setText(R.string.chapter_list_downloaded)
            }

            1 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button)
                    .setBackgroundResource(R.drawable.waitingdown)
                itemView.findViewById<TextView>(R.id.load_tv)
                    .setText(R.string.chapter_list_wait_download)
            }

            2 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button)
                    .setBackgroundResource(R.drawable.pausedown)
                itemView.findViewById<TextView>(R.id.load_tv).setText(percent)
            }

            else -> {
            }
        }
        // The listener reads the tag at tap time rather than the status captured at bind, because
        // earlier taps on the same row rewrite the tag without a rebind.
        itemView.findViewById<Button>(R.id.load_button).setOnClickListener {
            // Holds the stored flag that allows downloads over mobile data.
            val utils = PreferenceUtils(itemView.context)
            when (it.tag as Int) {
                // 未下载
                0 -> {
                    // 判断网络状态
                    if (!NetUtil.isNetworkAvalibleService(itemView.context)) {
                        Toast.makeText(
                            itemView.context,
                            itemView.context.getString(R.string.request_no_net),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    } else {

                        // On a non-Wi-Fi connection the user is warned first. Without stored
                        // permission the dialog opens and this tap ends; if the dialog is
                        // confirmed, it calls performClick on this button, which re-enters this
                        // branch with the tag still 0 and now passes the check.
                        if (!NetUtil.isWifi(itemView.context)) {
                            Toast.makeText(
                                itemView.context,
                                itemView.context.getString(R.string.connection_change_to_mobile_tips),
                                Toast.LENGTH_SHORT
                            ).show()

                            if (!utils.getCanUse3gDownload()) {
                                networkAlertDialog(it as Button)
                                Toast.makeText(
                                    itemView.context,
                                    itemView.context.getString(R.string.request_data_not_use3g),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                        }

                        // The row switches to waiting (tag 1) before the item is queued; the two
                        // checks below put it back to tag 0 if the item cannot be queued.
                        itemView.findViewById<Button>(R.id.load_button).visibility =
                            View.VISIBLE
                        itemView.findViewById<Button>(R.id.load_button).tag = 1
                        itemView.findViewById<Button>(R.id.load_button)
                            .setBackgroundResource(R.drawable.waitingdown)
                        itemView.findViewById<TextView>(R.id.load_tv)
                            .setText(itemView.context.getString(R.string.chapter_list_wait_download))
                    }

                    try {
                        val downloadItem = DownloadItem()
                        downloadItem.status = 1
                        downloadItem.group_title = params.courseName
                        downloadItem.img = params.courseImage
                        downloadItem.title = chapter.title

                        // downloadItem.type is taken from planName, so when planName is empty the
                        // row reverts to not downloaded and the user is told to enter the course
                        // again from the home page.
                        if (TextUtils.isEmpty(params.planName)) {
                            itemView.findViewById<Button>(R.id.load_button).visibility =
                                View.VISIBLE
                            itemView.findViewById<Button>(R.id.load_button).tag = 0
                            itemView.findViewById<Button>(R.id.load_button)
                                .setBackgroundResource(R.drawable.undownload)
                            itemView.findViewById<TextView>(R.id.load_tv)
                                .setText(R.string.chapter_list_undownload)
                            ToastUtils.showToast(
                                itemView.context,
                                "下载异常,稍后请从首页点击培训进入课程点击下载."
                            )
                            return@setOnClickListener
                        }
                        downloadItem.type = params.planName
                        downloadItem.download_url = chapter.videoUrl
                        downloadItem.pland_id = params.planId
                        downloadItem.course_id = params.courseId
                        downloadItem.chapter_id = chapter.id

                        // If Download.add returns false, the row reverts to not downloaded. A true
                        // result leaves it waiting until a second tap starts the download.
                        if (!Download.add(downloadItem)) {
                            itemView.findViewById<Button>(R.id.load_button).visibility =
                                View.VISIBLE
                            itemView.findViewById<Button>(R.id.load_button).tag = 0
                            itemView.findViewById<Button>(R.id.load_button)
                                .setBackgroundResource(R.drawable.undownload)
                            itemView.findViewById<TextView>(R.id.load_tv)
                                .setText(R.string.chapter_list_undownload)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // 等待下载
                1 -> {
                    // 判断网络状态
                    if (!NetUtil.isNetworkAvalibleService(itemView.context)) {
                        Toast.makeText(
                            itemView.context,
                            itemView.context.getString(R.string.request_no_net),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    } else {
                        // Unlike the tag 0 branch, mobile data without permission only shows a
                        // toast here; no dialog is offered.
                        if (!NetUtil.isWifi(itemView.context) && !utils.getCanUse3gDownload()) {
                            Toast.makeText(
                                itemView.context,
                                itemView.context.getString(R.string.request_data_not_use3g),
                                Toast.LENGTH_SHORT
                            ).show()
                            return@setOnClickListener
                        }

                        itemView.findViewById<Button>(R.id.load_button).visibility =
                            View.VISIBLE
                        // The row is marked as downloading (tag 2) right away; the percentage then
                        // arrives through downloadItems on later binds.
                        itemView.findViewById<Button>(R.id.load_button).tag = 2
                        itemView.findViewById<Button>(R.id.load_button)
                            .setBackgroundResource(R.drawable.pausedown)
                        itemView.findViewById<TextView>(R.id.load_tv)
                            .setText(R.string.chapter_list_downloading)

                        // Download.start runs on HttpUtil's thread pool rather than the main
                        // thread. It is skipped when bind found no matching item for this chapter,
                        // and any exception is only printed.
                        HttpUtil.getThreadPoolExecutor().execute {
                            try {
                                chapter.downloadItem?.run {
                                    Download.start(this)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // 下载中
                2 -> {
                    itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                    // A tap while downloading sets the row back to waiting (tag 1), so the next
                    // tap takes the start path again. Download.stop is called with no item
                    // argument.
                    itemView.findViewById<Button>(R.id.load_button).tag = 1
                    itemView.findViewById<Button>(R.id.load_button)
                        .setBackgroundResource(R.drawable.waitingdown)
                    itemView.findViewById<TextView>(R.id.load_tv)
                        .setText(R.string.chapter_list_wait_download)
                    Download.stop()
                }
            }
        }
    }


    /**
     * Asks whether downloads over mobile data are allowed. Confirming saves the flag, replays the
     * click on the same button so the tag 0 path runs again, then closes the dialog; cancelling
     * only closes it.
     */
    private fun networkAlertDialog(button: Button) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("当前网络为2G/3G/4G\n是否确定开启允许下载?")
        builder.setNegativeButton(R.string.cancel) { di, _ ->
            di?.dismiss()
        }

        builder.setPositiveButton(R.string.commit) { di, _ ->
            PreferenceUtils(context).saveCanUse3gDownload(true)
            button.performClick()
            di.dismiss()
        }
        builder.show()
    }

    /**
     * Assigning a list copies its items into the existing list and rebinds every row; this is how
     * download status and progress reach the rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    var downloadItems: ArrayList<DownloadItem> = arrayListOf<DownloadItem>()
        set(downloadItems) {
            field.clear()
            field.addAll(downloadItems)
            notifyDataSetChanged()
        }

    override fun getLayoutResId(): Int {
        return R.layout.item_chapter_list
    }
}
