/*
 * Shows one document in an embedded reader fragment and manages its download, vote count, file
 * export and sharing. On creation it looks up a download record by the id extra. A finished record
 * (status 3 with a non-empty location) opens the local file; otherwise the read request to
 * ApiDocument supplies a remote url to open. The download button checks the network, the
 * mobile-data preference and storage permission, then asks the server for a download url and adds,
 * stops or resumes a record in Download depending on that record's status. A receiver registered
 * only between onResume and onPause reloads the record on download broadcasts and redraws the
 * button label, while the toolbar's action provider shows and posts votes.
 */
package com.ixdalio.rx.activity

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.common.ApiCommon
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentReadEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.utils.HttpUtil
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.DocumentActionProvider
import com.ixdalio.rx.view.FabSelectView
import com.ixdalio.rx.view.FabSelectlistener
import com.ixdalio.rx.view.OnClickLister
import com.ixdalio.rx.x5.reader.X5ReaderFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.io.File

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.EasyPermissions

class DocumentReaderActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Location the reader opened last: the local file for a finished download, otherwise the url
     * returned by the read request; the download request also overwrites it with the download url.
     */
    var path = ""
    /**
     * Vote count kept as text because it is shown as-is; the vote handler parses it with toInt()
     * to add one, so it must stay a decimal number string.
     */
    var zanCount = "0"
    /**
     * Whether the current user has already voted; it drives the vote icon background through
     * setVoteBg.
     */
    var isZan = false

    /**
     * Document title from the intent, used as the new download record's title and as the share
     * description.
     */
    var name = ""
    var coin = ""// 学币
    var id = ""// 资源的id
    /**
     * Column id sent with every read, download and share request, and stored as chapter_id in new
     * download records.
     */
    var columnId = ""
    var categoryName = ""// 所属栏目

    /**
     * Login name read once in onCreate and used for the read request and the user-info lookup,
     * while the vote, share and download calls fetch it again from UserManager.
     */
    private var loginName: String? = null
    /**
     * Non-null only while registered, between onResume and onPause.
     */
    private var downloadReceiver: DownloadReceiver? = null
    /**
     * Record from the Download store for this document id, or null when none exists; it is
     * replaced after each broadcast and after a successful Download.add.
     */
    var downloadItem: DownloadItem? = null

    companion object {
        /**
         * Starts the reader with the given url placed in the extras under the key path.
         */
        fun show(context: Context, url: String) {
            val intent = Intent(context, DocumentReaderActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("path", url)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_reader)

        initToolsBar()
        loginName = UserManager.getLoginName(this)

        intent.getStringExtra("name")?.let {
            name = it
        }
        intent.getStringExtra("id")?.let {
            id = it
        }
        intent.getStringExtra("columnId")?.let {
            columnId = it
        }

        intent.getStringExtra("categoryName")?.let {
            categoryName = it
        }
        // Looked up before any view state is decided: a record with status 3 and a non-empty
        // location means the file is already on disk.
        downloadItem = Download.getDocumentDownloadItemById(id)
        findViewById<ConstraintLayout>(R.id.coin_layout).visibility = View.VISIBLE

        // Finished download: open the local file directly, hide the bottom download bar and show
        // the export button; getInfoData re-checks the same condition, so the remote url is not
        // opened over the local file.
        if (downloadItem?.location != null
                && downloadItem?.location != ""
                && downloadItem?.status == 3) {
            path = downloadItem!!.location
            findViewById<FrameLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fab).show()
            (supportFragmentManager.findFragmentById(R.id.reader) as X5ReaderFragment).openFile(path)
        }
        // Sets the button label from the record's status; with no record it keeps the default
        // label in the primary colour.
        initDownloadStatus()


        // Fetched on every creation, even for a local file, because the response carries the coin
        // price and the vote state.
        getInfoData(id, columnId)


        // Gate order: with no network the click stops. On mobile data a toast always appears, and
        // if mobile downloads are not allowed the confirmation dialog opens and the click stops.
        findViewById<TextView>(R.id.to_download).setOnClickListener { _ ->
            val mContext = this@DocumentReaderActivity
            val preferenceUtils = PreferenceUtils(mContext)
            if (!NetUtil.isNetworkAvalibleService(mContext)) {
                // 无网络
                Toast.makeText(mContext, R.string.label_no_network,
                        Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!NetUtil.isWifi(mContext)) {
                // 提示正在使用手机网络
                Toast.makeText(mContext,
                        getString(R.string.connection_change_to_mobile_tips),
                        Toast.LENGTH_SHORT).show()
                if (!preferenceUtils.canUse3gDownload) {
                    // Confirming the dialog saves the preference and clicks this button again, so
                    // the handler re-runs and passes this check.
                    networkAlertDialog(mContext, findViewById(R.id.to_download))
                    // 提示没有打开下载开关
                    Toast.makeText(mContext,
                            R.string.label_no_mobile_network_download,
                            Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

            }
            // When the permission is missing, this only starts the system request and the flag
            // stays false. The download then begins on a later tap, after onPermissionsGranted has
            // set the flag.
            permissionRequest()
            if (isGetPermissions) {
                getDownloadData(mContext, columnId, id)
            }
        }

        // Export menu opened by the floating button, which onCreate and initDownloadStatus show
        // only for a finished record.
        val fabSelectView =  FabSelectView(this, object : FabSelectlistener {
            override fun copyToPhone() {
               copyFile()
            }
            override fun cotyToClipboard() {
                val cmb: ClipboardManager
                // Honeycomb added the content clipboard; older devices fall back to the text-only
                // service. In both branches the copied text is the record's download_url, or null
                // when there is no record.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("text", downloadItem?.download_url))//download_url
                } else {
                    val cmb = getSystemService(CLIPBOARD_SERVICE) as android.text.ClipboardManager
                    cmb.text = downloadItem?.download_url//download_url
                }
                val toast = Toast.makeText(this@DocumentReaderActivity, "复制完成，去粘贴-->", Toast.LENGTH_SHORT)
                toast.show()
            }

        })

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { _ ->
           fabSelectView.show()
        }

    }

    /**
     * Copies the finished download's local file into a folder under the public Downloads directory
     * and names it after the record title. It reads location with !!, and the export button that
     * calls it is shown only when a finished record was found.
     */
    private fun copyFile(){
        //源文件
        val source = File(downloadItem?.location!!)

        val targetPath: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/融学/"
        try {

            // With overwrite false, an existing target throws FileAlreadyExistsException, which is
            // reported with the same saved message because the file is already there. A missing
            // source throws NoSuchFileException. Both are caught before the broader IOException,
            // which shows the failure toast.
            source.copyTo(File(targetPath + downloadItem?.title), false)
            val toast = Toast.makeText(this@DocumentReaderActivity, "文件已保存,存储位置：手机存储-Download-融学", Toast.LENGTH_SHORT)
            toast.show()
        }
        catch (e : NoSuchFileException ){
            val toast = Toast.makeText(this@DocumentReaderActivity, "源文件不存在", Toast.LENGTH_SHORT)
            toast.show()
        }catch (e : FileAlreadyExistsException){
            val toast = Toast.makeText(this@DocumentReaderActivity, "文件已保存,存储位置：手机存储-Download-融学", Toast.LENGTH_SHORT)
            toast.show()
        }catch (e : java.io.IOException){
            val toast = Toast.makeText(this@DocumentReaderActivity, "保存失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Created once and reused; a second call while the dialog is showing only swaps its content
     * view.
     */
    private var dialog: AlertDialog? = null
    /**
     * Initial provider, so that vote calls made before the menu exists have an object to act on;
     * onCreateOptionsMenu replaces it with the menu item's provider.
     */
    var actionProvider = DocumentActionProvider(this)
    /**
     * Asks whether downloads over mobile data should be allowed. The passed text view is the
     * download button, whose click is replayed on confirm.
     */
    private fun networkAlertDialog(context: Context?, textView: TextView) {

        val view = LayoutInflater.from(context).inflate(
                R.layout.dialog_commit, null)
        (view.findViewById<View>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_button) as Button).setOnClickListener {
            val preferenceUtils = PreferenceUtils(context)
            preferenceUtils.saveCanUse3gDownload(true)
            textView.performClick()
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
        (view.findViewById<View>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_cancel_im) as Button).setOnClickListener { dialog!!.dismiss() }
        (view.findViewById<View>(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_message) as TextView).text = "当前网络为2G/3G/4G\n是否确定开启允许下载?"
        // The custom view is set after show(), because AlertDialog installs its own layout when
        // first shown and would replace a view set earlier. Outside touches are ignored, so the
        // user must pick a button.
        if (dialog == null)
            dialog = AlertDialog.Builder(context!!).create()
        if (!dialog!!.isShowing)
            dialog!!.show()
        dialog!!.setContentView(view)
        dialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Uses the toolbar as the action bar with its own title view instead of the built-in title,
     * plus a back chevron that onOptionsItemSelected maps to finish().
     */
    private fun initToolsBar() {
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left)
        }
        findViewById<TextView>(R.id.toolbar_title).text = "详情"
    }

    /**
     * Request code 0 identifies the storage request in onPermissionsGranted.
     */
    private val requestLBSPermissionsCode: Int = 0
    private var params = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Set only while WRITE_EXTERNAL_STORAGE is held; both the download button and the share item
     * check it.
     */
    private var isGetPermissions: Boolean = false
    private fun permissionRequest() {
        if (EasyPermissions.hasPermissions(this, *params)) {//具有权限
            isGetPermissions = true
        } else {
            EasyPermissions.requestPermissions(this, "APP需要存储权限",
                    requestLBSPermissionsCode, *params)
        }
    }

    /**
     * Passes results to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied,
     * and also to ScanManager for its own requests.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        ScanManager.onRequestPermissionsResult(requestCode, permissions, grantResults)//处理二维码请求回来的结果

    }

    /**
     * Re-checks the whole permission set rather than trusting the granted list, since a grant may
     * cover only part of a request.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == requestLBSPermissionsCode) {
            if (EasyPermissions.hasPermissions(this, *params)) {
                isGetPermissions = true
            }
        }
    }

    /**
     * Any denial clears the flag, whatever the request code.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        isGetPermissions = false
    }


    /**
     * Maps the record's status to the button label: 1 is waiting, 2 is progress, 3 is finished and
     * -1 is failed in red. Any other value, or a missing record, keeps the default label and
     * colour.
     */
    private fun initDownloadStatus() {
        var status: String = "立即下载"
        var textColor: Int = ContextCompat.getColor(this, R.color.colorPrimary)

        downloadItem?.let {
            when (it.status) {
                1 ->
                    status = "等待下载"
                2 ->
                    status = if (it.total_size > 0) {
                        // The percentage is truncated: 512 of 2048 bytes gives 0.25 * 100 = 25,
                        // shown as 25%. A total of 0 shows a plain downloading label instead of
                        // dividing by zero.
                        val math = (it.download_size.toFloat() / it.total_size.toFloat() * 100).toInt()
                        "$math%"
                    } else {
                        "下载中"
                    }
                3 -> {
                    status = "下载完成"
                    // A finished download switches the screen to local mode, so a completion
                    // broadcast hides the download bar and shows the export button without
                    // reopening the reader.
                    path = it.location
                    findViewById<FrameLayout>(R.id.ll_bottom).visibility = View.GONE
                    findViewById<FloatingActionButton>(R.id.fab).show()
                }
                -1 -> {
                    status = "下载失败"
                    textColor = Color.RED
                }

            }
        }
        findViewById<TextView>(R.id.to_download).text = status
        findViewById<TextView>(R.id.to_download).setTextColor(textColor)
    }

    /**
     * Requests the read-type entry for the document. On success it stores the coin and vote state
     * and, unless a finished local copy exists, shows the download bar and opens the server url in
     * the reader. Failures and errors only show the message.
     */
    private fun getInfoData(id: String, columnId: String) {
        ApiDocument.getDocumentRead(loginName, id, columnId, "read", object : Network.OnResponseModelListener<DocumentReadEntity> {
            override fun onSuccess(model: DocumentReadEntity?) {
                if (model != null) {
                    coin = model.coin
                    // votes may be null; falling back to "0" keeps the later toInt() in the vote
                    // handler valid.
                    zanCount = model.votes ?: "0"
                    isZan = model.has_voted
                    findViewById<TextView>(R.id.coin_tv).text = "X $coin"

                    if (downloadItem != null && downloadItem?.location != null
                            && downloadItem?.location != ""
                            && downloadItem?.status == 3) {
                        findViewById<FrameLayout>(R.id.ll_bottom).visibility = View.GONE
                        findViewById<FloatingActionButton>(R.id.fab).show()
                    } else {
                        findViewById<FrameLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                        findViewById<FloatingActionButton>(R.id.fab).hide()
                        path = model.url
                        (supportFragmentManager.findFragmentById(R.id.reader) as X5ReaderFragment).openFile(path) // 打开文件
                    }
                    // Vote values are pushed after 1000 ms to whichever provider actionProvider
                    // refers to at that moment; onWindowFocusChanged pushes them again.
                    val handler = Handler()
                    handler.postDelayed({
                        actionProvider.setVote(zanCount)// 点赞数量
                        actionProvider.setVoteBg(isZan)// 是否已经点赞
                    }, 1000)
                }
            }

            override fun onFailure(status: Int, message: String) {
                Toast.makeText(this@DocumentReaderActivity, message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(message: String) {
                Toast.makeText(this@DocumentReaderActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Does nothing unless the user is logged in. It asks the server for the download-type entry
     * and then acts on the current record's status: 0 (no record) creates one, 2 stops
     * downloading, and 1 or -1 resumes. Status 3 has no branch, so a finished record changes
     * nothing.
     */
    private fun getDownloadData(context: Context, columnId: String, id: String) {
        if (UserManager.isLogin(context)) {
            //访问服务器获得下载链接
            findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
            val loginName = UserManager.getLoginName(context)
            ApiDocument.getDocumentRead(loginName, id, columnId, "download", object : Network.OnResponseModelListener<DocumentReadEntity> {
                override fun onSuccess(model: DocumentReadEntity?) {
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    if (model != null) {
                        path = model.url

                        // A missing record is treated as status 0, so the when below creates it.
                        var status = if (downloadItem == null) {
                            0
                        } else {
                            downloadItem!!.status
                        }
                        val preferenceUtils = PreferenceUtils(context)
                        when (status) {
                            0 -> {
                                findViewById<TextView>(R.id.to_download).text = this@DocumentReaderActivity.resources.getString(R.string.chapter_list_wait_download)
                                // 开始创建
                                try {
                                    // This local val shadows the field. The field is assigned
                                    // through this@DocumentReaderActivity only when Download.add
                                    // accepts the record; a rejected add leaves downloadItem null
                                    // and resets the label.
                                    val downloadItem = DownloadItem()
                                    downloadItem.status = 1
                                    downloadItem.title = name
                                    downloadItem.type = "document"
                                    downloadItem.group_title = categoryName
                                    downloadItem.download_url = path//download_url
                                    downloadItem.chapter_id = columnId
                                    downloadItem.section_id = id
                                    val bl = Download.add(downloadItem)
                                    if (!bl) {
                                        findViewById<TextView>(R.id.to_download).text = this@DocumentReaderActivity.resources.getString(R.string.chapter_list_undownload)
                                        this@DocumentReaderActivity.downloadItem = null
                                    } else {
                                        this@DocumentReaderActivity.downloadItem = downloadItem
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            2 -> {
                                // 停止下载
                                findViewById<TextView>(R.id.to_download).text = this@DocumentReaderActivity.resources.getString(R.string.chapter_list_wait_download)
                                // Called without an item argument; afterwards the label shows the
                                // waiting text.
                                Download.stop()
                            }
                            1, -1 -> {
                                //继续下载
                                if (!NetUtil.isNetworkAvalibleService(context)) {
                                    // 无网络
                                    Toast.makeText(context, R.string.label_no_network,
                                            Toast.LENGTH_SHORT).show()
                                    return
                                }
                                if (!NetUtil.isWifi(context)) {
                                    if (!preferenceUtils.canUse3gDownload) {
                                        // 提示没有打开下载开关
                                        Toast.makeText(context,
                                                R.string.label_no_mobile_network_download,
                                                Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                }
                                //开始下载！
                                findViewById<TextView>(R.id.to_download).text = this@DocumentReaderActivity.resources.getString(R.string.chapter_list_downloading)
                                val threadPoolExecutor = HttpUtil.getThreadPoolExecutor()
                                // Download.start runs on the HttpUtil pool instead of the main
                                // thread, and exceptions are only printed. Inside the task,
                                // downloadItem is the activity field, read when the task runs.
                                threadPoolExecutor.execute {
                                    try {
                                        if (downloadItem != null) {
                                            Download.start(downloadItem!!)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                        }
                    }
                }

                override fun onFailure(status: Int, message: String) {
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    // Status 1 opens a dialog with the server message minus its "(1)" marker. Its
                    // positive button loads the user info and opens WebActivity on the rule url
                    // with login_name appended. Any other status just shows the message.
                    if (status == 1) {
                        val builder = DialogBuilder().setMessage(message.replace("(1)", ""))
                                .setPositiveText("赚金币").setNegativeText("算了吧")
                        val dialogFragment = CommonDialogFragment.newInstance(builder)
                        dialogFragment.setFragmentInteractionListener(object : CommonDialogFragment.OnFragmentInteractionListener() {
                            override fun onDialogPositiveClick() {
                                super.onDialogPositiveClick()
                                if (!TextUtils.isEmpty(loginName)) {
                                    ApiUser.info(loginName,
                                            object : Network.OnResponseModelListener<UserModel> {
                                                override fun onSuccess(model: UserModel?) {
                                                    // A missing virtualSystem block aborts with a retry
                                                    // toast.
                                                    if (model?.virtualSystem == null) {
                                                        Toast.makeText(context,
                                                                "异常,请稍后再试.", Toast.LENGTH_SHORT).show()
                                                        return
                                                    }
                                                    val virtualSystem: UserModel.VirtualSystem = model.virtualSystem!!
                                                    // appendQueryParameter encodes the login name and
                                                    // keeps any query the rule url already has.
                                                    val uri = Uri.parse(virtualSystem.rule).buildUpon().appendQueryParameter("login_name", UserManager.getLoginName(context)).build()
                                                    context.startActivity<WebActivity>("Url" to uri.toString())
                                                }

                                                override fun onFailure(status: Int, message: String) {
                                                    Toast.makeText(context,
                                                            message, Toast.LENGTH_SHORT).show()
                                                }

                                                override fun onError(message: String) {
                                                    Toast.makeText(context,
                                                            message, Toast.LENGTH_SHORT).show()
                                                }
                                            })
                                }
                            }
                        })
                        dialogFragment.show(supportFragmentManager, "dialog")
                    } else {
                        ToastUtils.showToast(context, message)
                    }
                }

                override fun onError(message: String) {
                    ToastUtils.showToast(context, message)
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                }
            })
        }
    }

    /**
     * 下载广播接收
     */
    inner class DownloadReceiver : BroadcastReceiver() {

        /**
         * Any broadcast with an action reloads the record from Download by id and redraws the
         * label, so progress and completion appear while the screen is in front.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != null) {
                downloadItem = Download.getDocumentDownloadItemById(id)
                initDownloadStatus()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means broadcasts are handled only while
        // the screen is visible; the null check keeps a single registration.
        if (downloadReceiver == null) {
            downloadReceiver = DownloadReceiver()
            val filter = IntentFilter()
            filter.addAction("DOWNLOAD_IN_PROGRESS_ACTION")
            filter.addAction("DOWNLOAD_FINISHED_ACTION")
            registerReceiver(downloadReceiver, filter)
        }
        // Analytics page timing starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("文档详情")
    }

    override fun onPause() {
        super.onPause()
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver)
            downloadReceiver = null
        }
        MobclickAgent.onPageEnd("文档详情")
    }

    /**
     * Takes the action provider of the vote item and wires its click. A logged-in user posts a
     * vote, and on success the count rises by one and the icon switches to voted. When no user is
     * logged in, the click does nothing.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_document_read, menu)
        actionProvider = MenuItemCompat.getActionProvider(menu?.findItem(R.id.zan)) as DocumentActionProvider
        actionProvider.setVoteClick(object : OnClickLister {
            override fun onClick() {
                if (UserManager.isLogin(this@DocumentReaderActivity)) {
                    ApiCommon.addVote(UserManager.getLoginName(this@DocumentReaderActivity),// 点赞
                            id, "document", object : Network.OnResponseBaseListener {
                        override fun onSuccess() {
                            isZan = true
                            // Example: "7" becomes "8". The count is kept locally and is not
                            // re-read from the server.
                            zanCount = (zanCount.toInt() + 1).toString()
                            actionProvider.setVote(zanCount)
                            actionProvider.setVoteBg(isZan)
                        }

                        override fun onFailure(status: Int, message: String) {
                            // The failure toast puts the status number in front of the message.
                            Toast.makeText(this@DocumentReaderActivity, status.toString() + message, Toast.LENGTH_SHORT).show()
                        }

                        override fun onError(message: String) {
                            Toast.makeText(this@DocumentReaderActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Reapplies the vote state on every focus change, which also reaches a provider created by
     * onCreateOptionsMenu after getInfoData returned.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        actionProvider.setVote(zanCount)
        actionProvider.setVoteBg(isZan)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true

            }
            // Sharing needs the storage permission. Without it, the item returns after starting
            // the request, and the user must choose share again.
            R.id.share -> {
                permissionRequest()
                if (!isGetPermissions) {
                    return true
                }
                RXAnalyties.onEvent(this, item.actionView, "SHARE")
                val rxShareListener = ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE)//传入平台
                val picUrl = ""
                rxShareListener
                        .setShareboardclickCallback { _, share_media ->

                            val imgUrl = if (picUrl.isBlank())
                                UMImage(this@DocumentReaderActivity, R.drawable.ic_launcher_share)
                            else
                                UMImage(this@DocumentReaderActivity, picUrl)
                            // Example: id 12 and columnId 3 give h5Url followed by
                            // /h5/app/document/index.html?share=1&id=12&column_id=3.
                            val url = Network.h5Url + "/h5/app/document/index.html?share=1&id=" + "$id&column_id=$columnId"
                            val web = UMWeb(url)
                            web.description = name
                            web.title = "融学教辅"
                            web.thumb = imgUrl  //缩略图

                            ShareAction(this)
                                    .setPlatform(share_media)
                                    .withMedia(web)
                                    .setCallback(object : UMShareListener {
                                        override fun onStart(shareMedia: SHARE_MEDIA?) {}

                                        // On success the share is reported to ApiApp with the
                                        // platform name, and that call's outcome is ignored.
                                        override fun onResult(shareMedia: SHARE_MEDIA?) {
                                            ToastUtils.showToast(this@DocumentReaderActivity, "分享成功")
                                            ApiApp.addShare(UserManager.getLoginName(this@DocumentReaderActivity), //  分享
                                                    id, "document", shareMedia.toString(), object : Network.OnResponseBaseListener {
                                                override fun onSuccess() {
                                                }

                                                override fun onFailure(status: Int, message: String?) {
                                                }

                                                override fun onError(message: String?) {
                                                }
                                            })
                                        }

                                        override fun onCancel(shareMedia: SHARE_MEDIA?) {}

                                        // A throwable whose message contains the checked code gets
                                        // a separate toast; any other error gets the generic
                                        // failure toast.
                                        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable?) {
                                            if (throwable != null && throwable.message!!.contains("2008")) {
                                                ToastUtils.showToast(this@DocumentReaderActivity, "分享失败,未安装应用")
                                            } else {
                                                ToastUtils.showToast(this@DocumentReaderActivity, "分享失败")
                                            }
                                        }
                                    }).share()
                        }
                        .open()
            }
        }
        // After opening the share board, the share branch also falls through to the superclass
        // result; only home and a missing permission return true directly.
        return super.onOptionsItemSelected(item)
    }

}
