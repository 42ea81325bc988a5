/*
 * Shows one category's documents as a sectioned, paged list fetched through ApiDocument, with
 * "paper" and "point" tabs, pull to refresh, load-more on scroll and a collapsible panel for
 * picking another category. The fields pageOffset, categoryId, columnId, type and categoryName are
 * shared by every listener and by getData. Each tab switch, refresh or category pick resets
 * pageOffset to 1, which makes the next successful load replace the list rather than append to it.
 * Download state comes from Download and is re-read on resume, after each load and on download
 * broadcasts received between onResume and onPause. EasyPermissions handles the storage permission
 * request and records the outcome in isGetPermissions.
 */
package com.ixdalio.rx.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.rx.fragment.DocumentListFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentChild
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.document.DocumentModel
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.utils.UserManager
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_document_list.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the listener for category picks made in DocumentListFragment and as the callback target
 * for EasyPermissions results.
 */
class DocumentListActivity : AppCompatActivity(), DocumentListFragment.OnFragmentInteractionListener, EasyPermissions.PermissionCallbacks {

    /**
     * Assigned in onCreate, which runs before onResume and before any scroll, tab or broadcast
     * callback can use it.
     */
    private lateinit var adapter: DocumentsListAdapter
    /**
     * Stays null until a successful load runs while the category name or id is empty, so until
     * then tapping the title does nothing.
     */
    private var documentListFragment: DocumentListFragment? = null
    /**
     * Only the title click toggles this; onFragmentInteraction sets it back to false when the
     * panel closes after a pick.
     */
    private var isExpand = false
    private var loginName: String? = null
    /**
     * Starts empty and is filled from the first response. It is also the group key for looking up
     * download items.
     */
    private var categoryName: String = ""
    private var categoryId: String = ""
    /**
     * The intent value only affects the first loads. A tab switch or a category pick clears it,
     * and a pull-to-refresh keeps whatever value it has.
     */
    private var columnId: String = ""
    /**
     * One-based page number. A load of page 1 replaces the list, and any higher page appends to
     * it.
     */
    private var pageOffset: Int = 1
    /**
     * Holds either "paper" or "point", which correspond to tabs 0 and 1.
     */
    private var type: String = "paper"

    private var downloadReceiver: DownloadReceiver? = null

    /**
     * The adapter receives this same list, so getData changes it in place and then calls
     * notifyDataSetChanged.
     */
    private var documentsList = ArrayList<DocumentColumn>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_list)
        initToolsBar()
        loginName = UserManager.getLoginName(this)
        categoryId = intent.getStringExtra(CATEGORY_ID) ?: ""
        columnId = intent.getStringExtra(COLUMN_ID) ?: ""
        type = intent.getStringExtra(TYPE) ?: "paper"
        // The elvis operators only cover missing extras, but start() passes "" by default, so an
        // empty type also falls back to "paper" here.
        if (TextUtils.isEmpty(type)) {
            type = "paper"
        }
        // This runs before the tab listener is added, so selecting tab 1 here does not start a
        // second load alongside the one below.
        if (type == "point") {
            tab_layout.getTabAt(1)?.select()
        }

        // categoryName is still empty at this point, so the title stays blank until the first
        // successful load fills it in.
        toolbar_title.text = categoryName
        toolbar_title.setOnClickListener {
            // The fragment is put into category_ll again on every tap, including taps that
            // collapse the panel.
            documentListFragment?.let {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.category_ll, it)
                        .commit()
                isExpand = !isExpand
                toolbar_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isExpand) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp, 0)
                if (isExpand) {
                    category_ll.visibility = View.VISIBLE
                } else {
                    category_ll.visibility = View.GONE
                }
            }
        }

        adapter = DocumentsListAdapter(documentsList, categoryName, to_loading, object : OnRecyclerViewItemClickListener {
            override fun onClick(section: Int, position: Int) {
                // section indexes documentsList and position indexes that column's children, and
                // each child is cast to DocumentChild.
                startActivity(intentFor<DocumentReaderActivity>("id" to (documentsList[section].children[position] as DocumentChild).id,
                        "columnId" to documentsList[section].id,
                        "categoryName" to categoryName,
                        "name" to (documentsList[section].children[position] as DocumentChild).name))
            }
        })
        val linearLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = adapter
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var lastVisibleItemPosition = 0
            // Starting at -1 instead of 0 means the check below passes before onScrolled has run.
            private var firstVisibleItemPosition = -1

            // Load the next page once scrolling stops on the last item
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // firstVisibleItemPosition != 0 stops paging when the whole list fits on screen.
                // For example, with 3 rows all visible, last is 2, itemCount is 3 and first is 0,
                // so no request is made.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == adapter.itemCount && firstVisibleItemPosition != 0) {
                    // The page number is advanced before the request is sent, and the failure
                    // handlers undo this if the request fails.
                    pageOffset++
                    getData(pageOffset, categoryId)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            }
        })

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                when(p0?.position) {
                    0 -> {
                        type = "paper"
                    }
                    1 -> {
                        type = "point"
                    }
                }
                // A tab switch restarts at page 1 with columnId cleared but keeps the current
                // categoryId.
                pageOffset = 1
                columnId = ""
                swipe_refresh_container.isRefreshing = true
                getData(pageOffset, categoryId)
            }
        })

        swipe_refresh_container.isRefreshing = true
        getData(pageOffset, categoryId)

        swipe_refresh_container.setColorSchemeResources(R.color.colorPrimary)
        swipe_refresh_container.setOnRefreshListener {
            // A refresh keeps type, categoryId and columnId and only returns to page 1.
            pageOffset = 1
            getData(pageOffset, categoryId)
        }
    }

    private fun initToolsBar() {
        setSupportActionBar(tool_bar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left)
        }
    }

    override fun onResume() {
        super.onResume()
        // Downloads can change while the screen is away, so download state is re-read for the
        // current categoryName.
        adapter.downloadItems = Download.getDocumentDownloadItemsByTypeAndGroup(categoryName)
        adapter.notifyDataSetChanged()
        // onPause sets this back to null, so the null check prevents registering a second
        // receiver.
        if (downloadReceiver == null) {
            downloadReceiver = DownloadReceiver()
            val filter = IntentFilter()
            filter.addAction("DOWNLOAD_IN_PROGRESS_ACTION")
            filter.addAction("DOWNLOAD_FINISHED_ACTION")
            registerReceiver(downloadReceiver, filter)
        }
        // Paired with onPageEnd in onPause, which uses the same page name.
        MobclickAgent.onPageStart("文档列表")
    }

    override fun onPause() {
        super.onPause()
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver)
            downloadReceiver = null
        }
        MobclickAgent.onPageEnd("文档列表")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Collapses the panel and loads page 1 of the picked category. Unlike a tab switch, it does
     * not show the refresh spinner.
     */
    override fun onFragmentInteraction(name: String, categoryId: String) {
        category_ll.visibility = View.GONE
        toolbar_title.text = name
        categoryName = name
        adapter.categoryName = name
        columnId = ""
        this.pageOffset = 1
        this.categoryId = categoryId
        getData(pageOffset, categoryId)
        toolbar_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0)
        isExpand = false
    }

    /**
     * The parameters shadow the fields of the same name. The callbacks compare the captured
     * pageOffset with the field to detect a newer request.
     */
    private fun getData(pageOffset: Int, categoryId: String) {
        ApiDocument.getDocuments(loginName, categoryId, columnId, type, pageOffset, object : Network.OnResponseModelListener<DocumentModel> {
            override fun onSuccess(model: DocumentModel?) {
                // When started without a category id, the response supplies the category's name
                // and id. The fragment is created once, from the first such response.
                if (TextUtils.isEmpty(categoryName) || TextUtils.isEmpty(this@DocumentListActivity.categoryId)) {
                    categoryName = model?.category?.name ?:""
                    adapter.categoryName = categoryName
                    toolbar_title.text = categoryName
                    if (documentListFragment == null) {
                        documentListFragment = DocumentListFragment.newInstance(model?.category?.id ?: "", model?.category?.name ?: "")
                    }
                }
                val documents = model?.columns
                // A page 1 result replaces the list. An empty or null columns list on a later page
                // leaves the list as it was.
                if (pageOffset == 1) {
                    documentsList.clear()
                }
                if (documents != null && documents.size != 0) {
                    documentsList.addAll(documents)
                }
                adapter.downloadItems = Download.getDocumentDownloadItemsByTypeAndGroup(categoryName)
                adapter.notifyDataSetChanged()
                if (swipe_refresh_container.isRefreshing) {
                    swipe_refresh_container.isRefreshing = false
                }
            }

            override fun onFailure(status: Int, message: String) {
                // Undoes the increment made when scrolling. For example, if page 3 fails while the
                // field is still 3, it goes back to 2 so the next scroll asks for page 3 again. If
                // a reset has set the field to 1 in the meantime, it is left unchanged.
                if (pageOffset > 1 && this@DocumentListActivity.pageOffset == pageOffset) {
                    this@DocumentListActivity.pageOffset--
                }
                if (swipe_refresh_container.isRefreshing) {
                    swipe_refresh_container.isRefreshing = false
                }
                Toast.makeText(this@DocumentListActivity, message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(message: String) {
                if (pageOffset > 1 && this@DocumentListActivity.pageOffset == pageOffset) {
                    this@DocumentListActivity.pageOffset--
                }
                if (swipe_refresh_container.isRefreshing) {
                    swipe_refresh_container.isRefreshing = false
                }
                Toast.makeText(this@DocumentListActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Set by permissionRequest and by the grant and deny callbacks. requestLBSPermissionsCode is
     * the request code that onPermissionsGranted checks for.
     */
    var isGetPermissions = false
    var requestLBSPermissionsCode = 0
    /**
     * Records an existing grant right away. Otherwise it asks with a rationale, and the answer
     * arrives through onRequestPermissionsResult.
     */
    fun permissionRequest() {
        if (EasyPermissions.hasPermissions(this, *params)) {
            isGetPermissions = true
        } else {
            EasyPermissions.requestPermissions(this, "APP需要存储权限",
                    requestLBSPermissionsCode, *params)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are passed to both EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied, and ScanManager.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        ScanManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == requestLBSPermissionsCode) {
            // Checks again that every permission in params is granted instead of relying on the
            // perms list that was passed in.
            if (EasyPermissions.hasPermissions(this, *params)) {
                isGetPermissions = true
            }
        }
    }

    /**
     * Both actions fall through to the same refresh of the adapter's download items. The adapter
     * is then told that its data changed.
     */
    inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an action is ignored.
            val action = intent.action ?: return
            when (action) {
                "DOWNLOAD_FINISHED_ACTION" -> {
                }

                "DOWNLOAD_IN_PROGRESS_ACTION" -> {

                }
            }
            adapter.downloadItems = Download.getDocumentDownloadItemsByTypeAndGroup(categoryName)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Any denial clears the flag, whatever the request code.
        isGetPermissions = false
    }

    /**
     * The permissions that permissionRequest and onPermissionsGranted check, and the set that is
     * requested.
     */
    private val params = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    companion object {
        const val CATEGORY_ID = "category_id"
        const val COLUMN_ID = "column_id"
        const val TYPE = "type"
        // With the default empty strings, onCreate falls back to "paper" and the first response
        // supplies the category.
        fun start(context: Activity,
                  category_id: String = "",
                  column_id: String = "",
                  type: String = "") {
            context.startActivity<DocumentListActivity>(CATEGORY_ID to category_id,
                    COLUMN_ID to column_id,
                    TYPE to type)
        }
    }
}
