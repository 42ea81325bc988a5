/*
 * Shows the finished document downloads in a RecyclerEmptyView list, with styled text when the
 * list is empty. One downloadItems list is shared with the adapter and refilled in place in three
 * cases: when the view is created, when the fragment becomes visible, and when a
 * DOWNLOAD_FINISHED_ACTION broadcast arrives. An EDIT_ACTION broadcast is passed on to
 * adapter.edit(). The host must implement DownloadFragment.OnListFragmentInteractionListener,
 * which onAttach enforces and hands to the adapter. Page timing is sent to analytics between
 * onResume and onPause.
 */
package com.ixdalio.rx.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.adapter.DocumentDownloadAdapter
import com.ixdalio.rx.view.RecyclerEmptyView
import com.umeng.analytics.MobclickAgent

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [DownloadFragment.OnListFragmentInteractionListener] interface.
 */
class DocumentDownloadFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach. The adapter keeps whatever value it held when
     * onViewCreated ran.
     */
    private var listener: DownloadFragment.OnListFragmentInteractionListener? = null
    /**
     * The same instance is handed to the adapter, so every refresh uses clear and addAll instead
     * of assigning a new list.
     */
    private var downloadItems: ArrayList<DownloadItem> = ArrayList()
    private var adapter: DocumentDownloadAdapter? = null
    /**
     * 接收界面通知
     */
    private var downloadReceiver: DownloadReceiver? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_document_download, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is built for each new view, but it wraps the same item list.
        adapter = DocumentDownloadAdapter(downloadItems, listener)
        requireView().findViewById<RecyclerEmptyView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerEmptyView>(R.id.recycler_view)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerEmptyView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<RecyclerEmptyView>(R.id.recycler_view).setText4EmptyView(
            R.id.text,
            Html.fromHtml("<b><font color='#333333'>没有已下载的教辅</font></b><br><font color=‘#cccccc’>在详情页可点击教辅缓存</font>")
        )
        // The receiver is registered here and unregistered in onDestroy. A new view on the same
        // fragment reuses the receiver already registered.
        if (isAdded && downloadReceiver == null) {
            //注册广播接收者，用来接收下载完成通知
            downloadReceiver = DownloadReceiver()
            // The receiver listens only for these two actions.
            val intentFilter = IntentFilter()
            intentFilter.addAction("DOWNLOAD_FINISHED_ACTION")
            intentFilter.addAction("EDIT_ACTION")
            context?.registerReceiver(downloadReceiver, intentFilter)
        }
        // Loads the current finished items, because the receiver only reacts to broadcasts sent
        // after registration.
        downloadItems.clear()
        downloadItems.addAll(Download.getAllDocumentFinishedDownloadItems())
        adapter?.notifyDataSetChanged()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // May run before onViewCreated. The list is still refilled while the adapter is null, and
        // the later adapter picks it up.
        if (isVisibleToUser == true) {
            downloadItems.clear()
            downloadItems.addAll(Download.getAllDocumentFinishedDownloadItems())
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one passed to onPageEnd in onPause for the timing to pair
        // up.
        MobclickAgent.onPageStart("文档下载")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("文档下载")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener throws and stops the fragment.
        if (context is DownloadFragment.OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when a receiver was created, the counterpart of the null check in
        // onViewCreated.
        if (null != downloadReceiver) {
            context?.unregisterReceiver(downloadReceiver)
        }
    }

    inner class DownloadReceiver : BroadcastReceiver() {
        //接收下载完成的广播
        override fun onReceive(context: Context, intent: Intent) {
            val intentAction: String? = intent.action
            // A broadcast without an action is ignored.
            intentAction?.let {
                when (it) {
                    "DOWNLOAD_FINISHED_ACTION" -> {
                        // The same in-place refresh as in onViewCreated, so the adapter sees the
                        // newly finished download.
                        downloadItems.clear()
                        downloadItems.addAll(Download.getAllDocumentFinishedDownloadItems())
                        adapter?.notifyDataSetChanged()
                    }
                    "DOWNLOAD_IN_PROGRESS_ACTION" -> {
                        Log.i(DownloadFragment::class.simpleName, "DOWNLOAD_IN_PROGRESS_ACTION")
                    }
                    "EDIT_ACTION" -> {
                        adapter?.edit()
                    }
                    else -> {}
                }
            }
        }
    }

    companion object {

        /**
         * Takes no arguments, so the fragment needs no Bundle to be set up.
         */
        @JvmStatic
        fun newInstance() =
            DocumentDownloadFragment()
    }
}
