/*
 * Binds a two-level list of document columns and their child documents to a sectioned
 * RecyclerView, and lets each row start, resume or pause its download or open a finished one.
 * Header rows show the column name; item rows show document stats plus a download state taken from
 * the DownloadItem whose chapter and section ids match the row. Tapping the download area runs
 * network checks, an optional mobile-data consent dialog and a permission check, and only then
 * asks the server for a download URL. The server reply then adds, stops or starts the queued
 * download. The loading view, the item listener and the shared dialog field are kept by the
 * adapter across rows.
 */
package com.ixdalio.rx.activity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentChild
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.document.DocumentReadEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.HttpUtil
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.startActivity

/**
 * Sections map one-to-one to entries of list and items to each entry's children, so list must not
 * change without a notify call; categoryName becomes the group title of new downloads.
 */
class DocumentsListAdapter(
    private var list: ArrayList<DocumentColumn>,
    var categoryName: String,
    private var loading: LinearLayout,
    private var listener: OnRecyclerViewItemClickListener
) : SectionedRecyclerViewAdapter<DocumentsListAdapter.HeadViewHolder, DocumentsListAdapter.SectionItemViewHolder, DocumentsListAdapter.FooterViewHolder>() {

    /**
     * Snapshot of known downloads used to derive each row's state; assigning it redraws every row,
     * because any row may match an entry.
     */
    var downloadItems: List<DownloadItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Holds the download matched to this row at bind time, so click handling and the async server
     * reply can read its status without searching again.
     */
    inner class SectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var downloadItem: DownloadItem? = null
    }


    /**
     * Null is returned because hasFooterInSection is false for every section, so no footer holder
     * is ever requested.
     */
    override fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): FooterViewHolder? {
        return null
    }

    override fun getSectionCount(): Int {
        return list.size
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): HeadViewHolder {
        return HeadViewHolder(
                LayoutInflater.from(parent?.context).inflate(
                        R.layout.item_document_head_list,
                        parent,
                        false
                )
        )
    }

    /**
     * A column with no children still yields its header but no item rows.
     */
    override fun getItemCountForSection(section: Int): Int {
        return list[section].children.size
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SectionItemViewHolder {
        return SectionItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_document_list, parent, false))
    }

    override fun onBindSectionHeaderViewHolder(holder: HeadViewHolder?, section: Int) {
        holder?.itemView?.run {
            this.findViewById<TextView>(R.id.tv_head).text = list[section].name
        }
    }

    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    override fun onBindSectionFooterViewHolder(holder: FooterViewHolder?, position: Int) {
    }

    /**
     * Rebinds every field of a recycled view, including the download styling, so a reused row
     * never keeps state from the row it showed before.
     */
    override fun onBindItemViewHolder(holder: SectionItemViewHolder?, section: Int, position: Int) {
        val column =  list[section]
        val documentChild = column.children[position]
        holder?.itemView?.run {
            findViewById<TextView>(R.id.document_name).text = documentChild.name
            findViewById<TextView>(R.id.read_tv).text = documentChild.reads
            findViewById<TextView>(R.id.size_tv).text = documentChild.size
            findViewById<TextView>(R.id.download_tv).text = documentChild.downs

            // calculate holder download item
            holder.downloadItem = null
            // Match by both the column id and the document id, ignoring case; the first match wins
            // and later duplicates are ignored, and a null list leaves the row with no download.
            downloadItems?.run {
                for (item in this) {
                    if (column.id.equals(item.chapter_id, ignoreCase = true)
                        && documentChild.id.equals(item.section_id, ignoreCase = true)
                    ) {
                        holder.downloadItem = item
                        break
                    }
                    holder.downloadItem = null
                }
            }

            // Defaults describe a row with no download; each status below overrides only the
            // values it needs.
            var text = "下载教辅"
            var drawable = R.drawable.undownload
            var visible = View.VISIBLE
            var downloadTextColor = ContextCompat.getColor(context, R.color.color_999999)
            // Clear the finished-state background and padding first, since a recycled view may
            // still carry them from an earlier bind.
            findViewById<TextView>(R.id.download_tv2).backgroundDrawable = null
            findViewById<TextView>(R.id.download_tv2).setPadding(0, 0, 0, 0)
            // status: 0 not downloaded, 1 waiting, 2 downloading, 3 finished, -1 failed
            holder.downloadItem?.run {
                when (status) {
                    1 -> {
                        drawable = R.drawable.waitingdown
                        text = "等待下载"
                        visible = View.VISIBLE
                    }
                    2 -> {
                        drawable = R.drawable.pausedown
                        // Progress is truncated to a whole percent, e.g. 512 of 2048 bytes gives
                        // 0.25 * 100 = 25 and shows "25%"; a zero or negative total shows the
                        // plain downloading label instead, which also avoids dividing by zero.
                        text = if (total_size > 0) {
                            (download_size / total_size.toFloat() * 100).toInt().toString() + "%"
                        } else {
                            "下载中"
                        }
                        visible = View.VISIBLE
                    }
                    3 -> {
                        text = "打开"
                        // A finished item hides the icon and turns the label into a padded, tinted
                        // button that opens the document.
                        visible = View.GONE
                        downloadTextColor = ContextCompat.getColor(context, R.color.colorPrimary)
                        findViewById<TextView>(R.id.download_tv2).backgroundDrawable =
                            ContextCompat.getDrawable(context, R.drawable.gray_solid_rectangle)
                        findViewById<TextView>(R.id.download_tv2).setPadding(24, 16, 24, 16)

                    }
                    -1 -> {
                        text = "下载失败"
                        downloadTextColor = Color.RED
                    }
                    0 -> {
                        text = "未下载"
                    }
                }
            }
            findViewById<ImageView>(R.id.download_button).setImageResource(drawable)
            findViewById<ImageView>(R.id.download_button).visibility = visible
            findViewById<TextView>(R.id.download_tv2).text = text
            findViewById<TextView>(R.id.download_tv2).setTextColor(downloadTextColor)
            // Touches on the download area are consumed here, so they never reach the whole-row
            // listener below.
            findViewById<LinearLayout>(R.id.download_ll).setOnClickListener {
                holder.downloadItem?.run {
                    // A finished download is opened through the same listener as a row tap instead
                    // of being downloaded again.
                    if (status == 3) {
                        listener.onClick(section, position)
                        return@setOnClickListener
                    }
                }

                val pre = PreferenceUtils(context)
                if (!NetUtil.isNetworkAvalibleService(context)) {
                    Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // On a non-Wi-Fi network the user is always told, but the request goes on only if
                // mobile downloads were allowed before; otherwise the consent dialog is shown and
                // this click ends.
                if (!NetUtil.isWifi(context)) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.connection_change_to_mobile_tips),
                        Toast.LENGTH_SHORT
                    ).show()
                    if (!pre.canUse3gDownload) {
                        networkAlertDialog(context, findViewById<LinearLayout>(R.id.download_ll))
                        Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }


                (context as DocumentListActivity).permissionRequest()
                // The download request is sent only if permission is already granted when this
                // check runs; otherwise the user has to tap again after granting it.
                if ((context as DocumentListActivity).isGetPermissions) {
                    getDownloadData(context, column.id, documentChild, holder)
                }

            }
            // Tapping elsewhere on the row reports the same section and position as opening a
            // finished document.
            setOnClickListener {
                listener.onClick(section, position)
            }
        }
    }

    private var dialog: AlertDialog? = null
    private val formatter = SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.CHINA)

    /**
     * Without a login nothing happens and the loading view stays as it was; otherwise the loading
     * view covers the request and each callback hides it again.
     */
    private fun getDownloadData(context: Context, chapterId: String, sectionItem: DocumentChild, holder: SectionItemViewHolder) {
        if (!UserManager.isLogin(context)) {
            return
        }
        loading.visibility = View.VISIBLE
        val loginName = UserManager.getLoginName(context)
        // The server must return a fresh URL before any download action; the reply, not the click,
        // decides what happens from the row's current status.
        ApiDocument.getDocumentRead(loginName, sectionItem.id, chapterId, "download",
            object : Network.OnResponseModelListener<DocumentReadEntity> {
                override fun onSuccess(model: DocumentReadEntity?) {
                    loading.visibility = View.GONE
                    if (model != null) {
                        // Storing the URL on the child lets the DownloadItem built below take it
                        // as its download source.
                        sectionItem.url = model.url


                        holder.itemView.run {
                            // A row with no matched download counts as status 0, not yet
                            // downloaded.
                            val status = holder.downloadItem?.run {
                                status
                            } ?: 0

                            val pre = PreferenceUtils(context)

                            when (status) {
                                // New download: show the waiting state at once, then queue an item
                                // with status 1 tagged with both ids, so the bind step can find it
                                // again later.
                                0 -> {
                                    findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.download_button)
                                            .setImageResource(R.drawable.waitingdown)
                                    findViewById<TextView>(R.id.download_tv2)
                                            .setText(R.string.chapter_list_wait_download)

                                    try {
                                        val item = DownloadItem()
                                        item.status = 1
                                        item.title = sectionItem.name
                                        item.type = "document"
                                        item.group_title = categoryName
                                        item.download_url = sectionItem.url
                                        item.chapter_id = chapterId
                                        item.section_id = sectionItem.id
                                        // If the queue refuses the item, the row returns to the
                                        // not-downloaded look and the holder forgets the item, so
                                        // the next tap starts over.
                                        if (!Download.add(item)) {
                                            findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                            findViewById<ImageView>(R.id.download_button)
                                                    .setImageResource(R.drawable.undownload)
                                            findViewById<TextView>(R.id.download_tv2)
                                                    .setText(R.string.chapter_list_undownload)
                                            holder.downloadItem = null
                                        } else {
                                            holder.downloadItem = item
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }

                                // A running download is paused, and the row shows the waiting
                                // label in place of progress.
                                2 -> {
                                    findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.download_button)
                                            .setImageResource(R.drawable.waitingdown)
                                    findViewById<TextView>(R.id.download_tv2)
                                            .setText(R.string.chapter_list_wait_download)
                                    Download.stop()
                                }

                                // A waiting download is started, but the network checks are
                                // repeated first because time may have passed since the click; on
                                // failure the row keeps its waiting look.
                                1 -> {
                                    if (!NetUtil.isNetworkAvalibleService(context)) {
                                        Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                    if (!NetUtil.isWifi(context)) {
                                        if (!pre.canUse3gDownload) {
                                            Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                                            return
                                        }
                                    }

                                    findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.pausedown)
                                    findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_downloading)

                                    // Download.start is run on the shared worker pool rather than
                                    // on the callback thread, and any exception is only printed.
                                    HttpUtil.getThreadPoolExecutor().execute {
                                        try {
                                            holder.downloadItem?.run {
                                                Download.start(this)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }


                                }

                                else -> {

                                }
                            }

                        }
                    }
                }

                override fun onFailure(status: Int, message: String) {
                    loading.visibility = View.GONE
                    // Status 1 means the user lacks the required balance; the message drops its
                    // literal "(1)" marker and a dialog offers a way to earn more.
                    if (status == 1) {
                        val dialogBuilder = DialogBuilder()
                                .setMessage(message.replace("(1)", "", false))
                                .setPositiveText("赚金币")
                                .setNegativeText("算了吧")
                        val dialog = CommonDialogFragment.newInstance(dialogBuilder)
                        dialog.setFragmentInteractionListener(object : CommonDialogFragment.OnFragmentInteractionListener() {
                            override fun onDialogPositiveClick() {
                                super.onDialogPositiveClick()
                                // The earn page URL comes from the user's profile, so that profile
                                // is fetched only when a login name exists.
                                if (!TextUtils.isEmpty(loginName)) {
                                    ApiUser.info(loginName, object : Network.OnResponseModelListener<UserModel?> {
                                        override fun onSuccess(model: UserModel?) {
                                            // A missing profile or missing rule object gives a
                                            // generic error toast and opens no page.
                                            if (model == null || model.virtualSystem == null) {
                                                Toast.makeText(context, "异常,请稍后再试.", Toast.LENGTH_SHORT)
                                                        .show()
                                                return
                                            }
                                            val uri = Uri.parse(model.virtualSystem?.rule)
                                                    .buildUpon()
                                                    .appendQueryParameter(
                                                        "login_name",
                                                        UserManager.getLoginName(context)
                                                    )
                                                    .build()
                                            context.startActivity<WebActivity>("Url" to uri.toString())
                                        }

                                        override fun onFailure(status: Int, message: String) {
                                            Toast.makeText(holder.itemView.context, message, Toast.LENGTH_SHORT)
                                                    .show()
                                        }

                                        override fun onError(message: String) {
                                            Toast.makeText(holder.itemView.context, message, Toast.LENGTH_SHORT)
                                                    .show()
                                        }
                                    })
                                }
                            }
                        })
                        (context as DocumentListActivity).supportFragmentManager.let {
                            dialog.show(it, "dialog")
                        }
                    } else {
                        // Any other failure status simply shows the server message.
                        ToastUtils.showToast(context, message)
                    }
                }

                override fun onError(message: String) {
                    ToastUtils.showToast(context, message)
                    loading.visibility = View.GONE
                }
            })
    }

    /**
     * One AlertDialog is kept in the dialog field and reused for every row, so repeated taps never
     * stack dialogs; its content view is rebuilt on each call.
     */
    private fun networkAlertDialog(context: Context, button: LinearLayout) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)
        view.findViewById<Button>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_button)
            .setOnClickListener {
                val preferenceUtil = PreferenceUtils(context)
                // Saving consent before performClick makes the replayed click pass the
                // mobile-network check and go on to the permission and download steps.
                preferenceUtil.saveCanUse3gDownload(true)
                button.performClick()
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
            }

        view.findViewById<Button>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_cancel_im)
            .setOnClickListener { dialog!!.dismiss() }

        view.findViewById<TextView>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_message)
            .setText("当前网络为2G/3G/4G\n是否确定开启允许下载?")
        if (dialog == null) {
            dialog = AlertDialog.Builder(context)
                .create()
        }
        // Show only when not already visible, so a second tap while it is open just replaces its
        // content.
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
        // The custom layout is set after show, so it replaces the default content that the
        // AlertDialog installs on first show.
        dialog!!.setContentView(view)
        // Touches outside the dialog are ignored, so one of its two buttons must be used to close
        // it.
        dialog!!.setCanceledOnTouchOutside(false)
    }

}
