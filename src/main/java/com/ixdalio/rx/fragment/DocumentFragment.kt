/*
 * Shows the top-level document categories as a three-column grid, where each category is a
 * full-width title cell followed by its children. onViewCreated sets up the grid, adapter and
 * pull-to-refresh, then calls initData. The network callback of initData stores the returned
 * categories and hands them to dealData. dealData flattens them into dataList, the same list the
 * adapter and the span lookup read, so both see every rebuild once notifyDataSetChanged runs. The
 * refresh spinner is switched on before the first request, and each callback turns it off if the
 * fragment is still added.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.DocumentListActivity
import com.ixdalio.rx.adapter.DocumentAdapter
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentCategory
import com.ixdalio.rx.network.document.DocumentCategoryChild
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_document.*

class DocumentFragment : Fragment() {
    // Raw categories as returned by the server; dealData rebuilds dataList from them.
    private var categories = ArrayList<DocumentCategory>()
    // Flattened rows shared by reference with the adapter and the span lookup, so it is cleared
    // and refilled in place rather than replaced.
    private var dataList = ArrayList<DocumentCategoryChild>()

    // Pull-to-refresh sets this back to 1 before requesting again.
    private var pageOffset = 1

    private var loginName = ""

    private lateinit var adapter :DocumentAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_document, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context != null) {
            // Read once per view creation; every category request from this fragment sends this
            // name.
            loginName = UserManager.getLoginName(context!!)
        }
        val gridLayoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // Title rows take all three columns and child rows take one; a category with four
                // children fills a full-width title row, then a row of three and a row of one.
                return if(dataList[position].isTitle)gridLayoutManager.spanCount else 1
            }
        }
        document_category.layoutManager = gridLayoutManager
        adapter =DocumentAdapter(dataList){
            // The click position indexes dataList, so the id of whichever row was tapped, title or
            // child, is passed on.
            DocumentListActivity.start(context as Activity, dataList[it].id)
        }
        refresh_container.setColorSchemeResources(R.color.colorPrimary)
        refresh_container.setOnRefreshListener {
            pageOffset = 1
            initData(1)
        }
        refresh_container.isRefreshing = true

        // The adapter already exists at this point, so dealData can notify it whenever the
        // response arrives.
        initData(pageOffset)

        document_category.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("文档")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("文档")
    }

    fun initData(pageOffset: Int) {
        ApiDocument.getCategory(loginName, "", pageOffset, object: Network.OnResponseListListener<DocumentCategory> {
            override fun onSuccess(list: MutableList<out DocumentCategory>?) {
                // Stops before any view work once the fragment is no longer attached, because its
                // views may already be gone.
                if (!isAdded) {
                    return
                }

                // A null or empty page leaves the current data untouched; page 1 replaces the
                // categories, later pages append to them.
                if (!list.isNullOrEmpty()) {
                    if (pageOffset == 1) {
                        categories.clear()
                    }

                    categories.addAll(list as MutableList<DocumentCategory>)
                    dealData()
                }
                // The spinner stops whether or not the page had data.
                if (refresh_container.isRefreshing) {
                    refresh_container.isRefreshing = false
                }
            }

            override fun onFailure(status: Int, message: String) {
                ToastUtils.showToast(context, message)
                if (!isAdded) {
                    return
                }
                if (refresh_container.isRefreshing) {
                    refresh_container.isRefreshing = false
                }
            }

            override fun onError(message: String) {
                ToastUtils.showToast(context, message)
                if (!isAdded) {
                    return
                }
                if (refresh_container !=null && refresh_container.isRefreshing) {
                    refresh_container.isRefreshing = false
                }
            }

        })
    }

    // Rebuilds dataList from scratch: categories A(a1, a2) and B(b1) become [A title, a1, a2, B
    // title, b1]. Each title row is a DocumentCategoryChild made from the parent's id, image and
    // name with the title flag set.
    fun dealData(){
        dataList.clear()
        val size = categories.size

        if (size > 0) {
            for (i in 0 until size) {
                dataList.add(
                    DocumentCategoryChild(
                    categories[i].id,
                    categories[i].image_url,
                    categories[i].name,
                    true
                ))
                dataList.addAll(categories[i].children)
            }
        }

        adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance() =
                DocumentFragment()
    }
}
