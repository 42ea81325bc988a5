/*
 * Feeds a RecyclerView for a course page from one mixed list: a course model as the header row, an
 * Int as the comment-count row, Comment rows, and at most one marker string at the end. setComment
 * fills or extends that list and refreshComment drops one deleted comment. Both recompute the end
 * marker from the number of comments and send the RecyclerView the narrowest change notices they
 * can. getItemViewType picks a layout by the runtime type of each entry, onCreateViewHolder
 * inflates that layout id directly, and onBindViewHolder fills it in. The count row shows the
 * shared commentCount field, not the Int stored in the list.
 */
package com.ixdalio.rx.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.RelatedCourseListActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.comment.CourseComment
import com.ixdalio.rx.network.common.Comment
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.RoundImageView
import com.jallevo.app.rx.base.image.BaseImage

/**
 * values is edited in place. Row 0 must be the course and row 1 the count, because the marker
 * logic subtracts 2 for these rows to get the number of comments.
 */
class TaoCourseDescFragmentAdapter(var values: MutableList<Any>) : RecyclerView.Adapter<TaoCourseDescFragmentAdapter.ViewHolder>() {

    /**
     * Each view type is the layout id itself, so onCreateViewHolder can inflate viewType with no
     * lookup.
     */
    private val VIEW_TYPE_HEADER = R.layout.fragment_tao_course_desc_header
    private val VIEW_TYPE_COMMENT_COUNT = R.layout.item_comment_count
    private val VIEW_TYPE_ITEM = R.layout.comment_item
    private val VIEW_TYPE_NO_DATA = R.layout.download_empty_layout
    private val VIEW_TYPE_NO_NEXT = R.layout.inc_v_more
    /**
     * Sentinel strings kept at the end of values. getItemViewType matches NO_DATA by equals and
     * treats any other string as the end-of-list row.
     */
    private val NO_DATA = "NO DATA"
    private val HAVE_NEXT = "HAVE NEXT"
    private val NO_NEXT = "NO NEXT"
    /**
     * Total comments as reported with the latest page. Each delete lowers it by one, never below
     * zero, and the count row shows it.
     */
    private var commentCount = 0

    /**
     * A non-null course starts a new list with the header and count rows. A null course with a
     * model only appends that page of comments, as when more are loaded.
     */
    fun setComment(course: CourseInfoModel.CourseModel?, model: CourseComment?) {
        val oldSize = values.size
        if (course != null) {
            values.clear()
            values.add(course)
            values.add(model?.count ?: 0)
        }
        if (model != null) {
            commentCount = model!!.count
            values.addAll(model!!.list)
        }

        // Old markers are removed first, so only one ever sits at the end. Pages of ten are
        // assumed: with 2 + 13 = 15 entries, 13 % 10 = 3, so NO_NEXT is added; with 2 + 20 entries
        // no marker is added, which leaves room for another page.
        values.remove(NO_DATA)
        values.remove(HAVE_NEXT)
        values.remove(NO_NEXT)
        // Size 2 means the header and the count row with no comments (size 1, only the header,
        // happens when the first call had a null course).
        if (values.size <= 2) {
            values.add(NO_DATA)
        } else if ((values.size - 2) % 10 != 0) {
            values.add(NO_NEXT)
        }
        // Row 0, the header, is left alone so its WebView is not bound again. The rows that were
        // there are bound again; those beyond them are new, or gone.
        notifyItemRangeChanged(1, minOf(oldSize, values.size) - 1)
        // Example: 12 entries before and 10 comments appended give 22 with no marker, so rows 1 to
        // 11 are rebound and 10 rows are inserted at 12.
        if (values.size > oldSize) {
            notifyItemRangeInserted(oldSize, values.size - oldSize)
        } else if (values.size < oldSize) {
            notifyItemRangeRemoved(values.size, oldSize - values.size)
        }
    }

    /**
     * position is the adapter position captured when the row was bound. values.remove uses equals,
     * so it drops the first entry equal to comment.
     */
    fun refreshComment(comment: Comment, position: Int) {
        if (commentCount > 0) {
            commentCount--
        }

        val oldSize = values.size
        values.remove(comment)
        values.remove(NO_DATA)
        values.remove(HAVE_NEXT)
        values.remove(NO_NEXT)
        if (values.size <= 2) {
            values.add(NO_DATA)
        } else if ((values.size - 2) % 10 != 0) {
            values.add(NO_NEXT)
        }
        // Example: 2 + 11 comments + NO_NEXT is 14 entries. After the delete, 2 + 10 is 12 with no
        // marker, one fewer than 13, so row 12 is reported removed.
        notifyItemRemoved(position)
        // The end marker comes or goes when the count crosses a multiple of ten.
        if (values.size > oldSize - 1) {
            notifyItemInserted(values.size - 1)
        } else if (values.size < oldSize - 1) {
            notifyItemRemoved(values.size)
        }
        // The count row shows the new count.
        notifyItemChanged(1)
        // Rows from position onward have moved up by one. Binding them again also renews the
        // position that each delete listener captured.
        notifyItemRangeChanged(position, values.size - position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The type checks run in order. Any string other than NO_DATA, including HAVE_NEXT, gets the
     * end-of-list layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (values[position] is CourseInfoModel.CourseModel) {
            VIEW_TYPE_HEADER
        } else if (values[position] is Int) {
            VIEW_TYPE_COMMENT_COUNT
        } else if (values[position] is Comment) {
            VIEW_TYPE_ITEM
        } else if (values[position].equals(NO_DATA)) {
            VIEW_TYPE_NO_DATA
        } else {
            VIEW_TYPE_NO_NEXT
        }
    }

    override fun getItemCount() = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        if (values[position] is CourseInfoModel.CourseModel) {
            val course = values[position] as CourseInfoModel.CourseModel
            itemView.findViewById<TextView>(R.id.title).text = course.name
            itemView.findViewById<TextView>(R.id.hours).text = "考核学时：${course.testHours}"
            // The teacher line is hidden first and shown only for a non-blank teacher, so a rebind
            // without a teacher does not keep the old line visible.
            itemView.findViewById<View>(R.id.line2).visibility = View.GONE

            val teacherString = course.teacher
            if (teacherString != null && !teacherString.isBlank()) {
                itemView.findViewById<View>(R.id.line2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.teacher).text = "讲师:${course.teacher}"
            }
            itemView.findViewById<Button>(R.id.related_count).visibility = View.GONE
            itemView.findViewById<View>(R.id.view4).visibility = View.GONE
            // The related-courses button shows only when the course type is not package (ignoring
            // case) and there is at least one related course.
            if (!("package".equals(course.type, true)) && course.relatedCount > 0) {
                itemView.findViewById<Button>(R.id.related_count).text = "相关课程共${course.relatedCount}门"
                itemView.findViewById<Button>(R.id.related_count).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.view4).visibility = View.VISIBLE
            }
            // The listener is set on every bind, but it can only fire while the button is visible.
            itemView.findViewById<Button>(R.id.related_count).setOnClickListener {
                it.context.startActivity(Intent(it.context, RelatedCourseListActivity::class.java)
                        .putExtra(RelatedCourseListActivity.COURSE_ID, course.id)
                        .putExtra(RelatedCourseListActivity.COURSE_NAME, course.name)
                        .putExtra(RelatedCourseListActivity.COURSE_CATEGORY, course.categoryId)
                        .putExtra(RelatedCourseListActivity.COURSE_TAG, course.tags)
                        .putExtra(RelatedCourseListActivity.COURSE_TEACHER, course.teacher))
            }

            val descWV = itemView.findViewById<WebView>(R.id.desc_wv)
            descWV.settings.defaultTextEncodingName = "utf-8"
            descWV.settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= 21) {
                descWV.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            val content = "<html lang=\"en\"><head><meta charset=\"UTF-8\">" +
                    "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" />" +
                    "<style>img{max-width:100%;}</style></head><body style=\"margin:0px;font-size:14px;color:#666666;\">" +
                    "<div id=\"_content_div\">${course.desc}</div>" +
                    "</body></html>"

            // Sent as base64, so a '#' or '%' in the page is not read as part of a URL. The charset
            // is given in the MIME type.
            descWV.loadData(Base64.encodeToString(content.toByteArray(), Base64.NO_PADDING), "text/html;charset=utf-8", "base64")
            // When the page finishes, two javascript: URLs pass the body width and the height of
            // the div that wraps course.desc to a page object named android.
            descWV.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    view.loadUrl("javascript:android.setContentWidth(document.body.clientWidth);")//获取元素宽度
                    view.loadUrl("javascript:android.setContentHeight(document.getElementById(\"_content_div\").clientHeight);")//获取元素高度
                }
            }
            descWV.isScrollContainer = false
            // Returning true consumes the long click, which stops the WebView's own long-press
            // handling, such as text selection.
            descWV.setOnLongClickListener {
                true
            }

            val plays = itemView.findViewById<TextView>(R.id.plays)
            plays.text = "${course.plays}次学习"

            // A buyable course shows its validity length after payment, and -1 leaves the text
            // empty. Otherwise the user's remaining days are shown.
            if (course.isShowBuy) {
                if (course.expiryDate == -1) {
                    itemView.findViewById<TextView>(R.id.expiry).text = ""
                } else {
                    itemView.findViewById<TextView>(R.id.expiry).text = "付款后${course.expiryDate}天有效"
                }
            } else {
                // A null or blank userExpiryDate counts as -1, which leaves the text empty.
                // Otherwise the string is parsed as a day count.
                val expiryDate = if (course.userExpiryDate != null && !course.userExpiryDate!!.isBlank()) {
                    course.userExpiryDate!!.toInt()
                } else {
                    -1
                }
                if (-1 == expiryDate) {
                    itemView.findViewById<TextView>(R.id.expiry).text = ""
                } else {
                    itemView.findViewById<TextView>(R.id.expiry).text = "课程有效期剩余${expiryDate}天"
                }
            }
        } else if (values[position] is Int) {
            // The Int in values only selects this row type; the number shown comes from
            // commentCount.
            itemView.findViewById<TextView>(R.id.comments).text = "评论(${commentCount})"
        } else if (values[position] is Comment) {
            //评论内容
            val comment = values[position] as Comment
            if (comment.author != null) {
                BaseImage.setAvatar(comment.author!!.avatar_url, itemView.findViewById<RoundImageView>(R.id.user_photo))
                itemView.findViewById<TextView>(R.id.user_name).text = comment.author!!.name
            }
            itemView.findViewById<TextView>(R.id.content).text = comment.content
            itemView.findViewById<TextView>(R.id.time).text = comment.create_time
            val context = itemView.context
            itemView.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.GONE
            // The delete control is hidden by default and shown only when a non-blank logged-in
            // name equals the comment author's login_name.
            if (UserManager.getLoginName(context).isNotBlank() && comment.author != null && UserManager.getLoginName(context) == comment.author!!.login_name) {
                itemView.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.delete_ll).setOnClickListener({
                    // On success the row is removed locally and the activity's badge drops by one.
                    // The cast means this path needs the list to be hosted in
                    // TaoCourseInfoActivity.
                    ApiComment.remove(UserManager.getLoginName(context), comment.id, "course", object : Network.OnResponseBaseListener {
                        override fun onSuccess() {
                            ToastUtils.showToast(context, "删除成功")
                            //刷新评论
                            refreshComment(comment, position)
                            (context as TaoCourseInfoActivity).badgeView.setBadgeNumber((context as TaoCourseInfoActivity).badgeView.getBadgeNumber() - 1)
                        }

                        override fun onFailure(status: Int, message: String) {
                            ToastUtils.showToast(context, message)
                        }

                        override fun onError(message: String) {
                            ToastUtils.showToast(context, message)
                        }
                    })
                })
            }
        } else {
            // The NO_DATA row shows a prompt to comment. Any other marker shows the end-of-list
            // text.
            if (values[position].equals(NO_DATA)) {
                //无评论
                holder.itemView.findViewById<TextView>(R.id.text).text = "精彩评论需要你"
            } else {
                //有底线
                holder.itemView.findViewById<TextView>(R.id.tv_more).text = "~~~~我是有底线的~~~~"
            }
        }
    }

    /**
     * A single dialog is created lazily and reused across calls to networkAlertDialog.
     */
    private var dialog: AlertDialog? = null

    /**
     * Asks whether to allow downloads over a mobile network. Confirming saves that choice and
     * calls performClick on button, so its handler runs again with the new setting.
     */
    private fun networkAlertDialog(context: Context, button: LinearLayout) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)
        dialogView.findViewById<Button>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_button).setOnClickListener {
            val preferenceUtils = PreferenceUtils(context)
            preferenceUtils.saveCanUse3gDownload(true)
            button.performClick()
            if (null != dialog && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        dialogView.findViewById<Button>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_cancel_im).setOnClickListener {
            dialog!!.dismiss()
        }
        dialogView.findViewById<TextView>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_message).text = "当前网络为2G/3G/4G\n是否确定开启允许下载?"

        if (null == dialog) {
            val builder = AlertDialog.Builder(context)
            dialog = builder.create()
        }
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
        // The content view is set after show, so the custom view takes the place of the dialog's
        // default layout.
        dialog!!.setContentView(dialogView)
        dialog!!.setCanceledOnTouchOutside(false)
    }
}
