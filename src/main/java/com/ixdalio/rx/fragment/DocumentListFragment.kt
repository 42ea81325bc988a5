/*
 * Shows the subcategories of one category, given by id and name through the newInstance arguments,
 * as a vertical list that loads more pages when scrolled to its end. onViewCreated sets up the
 * list, the scroll listener and the adapter, then getData fetches the first page. When page 1
 * arrives, the list is reset and begins with a header row for the parent category itself. The
 * scroll listener increments pageOffset before each request, and the failure callbacks step it
 * back.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentCategory
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import kotlinx.android.synthetic.main.fragment_document_category_list.*

class DocumentListFragment : Fragment() {
    // Set from the arguments in onCreate; a missing argument becomes an empty string.
    private var categoryId = ""
    private var categoryName = ""
    private var listener: OnFragmentInteractionListener? = null

    // Rows shown by the adapter; once page 1 loads, index 0 is the parent-category header.
    private var categories = ArrayList<DocumentCategory>()

    private lateinit var adapter : DocumentCategoryListAdapter

    private var pageOffset = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getString("param1")?:""
            categoryName = it.getString("param2")?:""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_document_category_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        category_lv.layoutManager = layoutManager
        category_lv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        category_lv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Positions captured in onScrolled and read when scrolling settles.
            var lastVisibleItemPosition = 0
            var firstVisibleItemPosition = -1
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) { //监听recyclerView的滚动状态变化，三个状态0、1、2
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == 0) {
                    // With 21 rows, a last visible position of 20 and a first visible position of
                    // 5, 20 + 1 == 21 loads the next page. A list that fits on screen keeps its
                    // first visible position at 0 and does not page.
                    if (lastVisibleItemPosition + 1 == adapter.itemCount && firstVisibleItemPosition != 0) {
                        //滑动状态空闲、最后一个可见条目是列表最后一条、且第一个可见条目不是第一条时加载下一页
                        pageOffset++
                        getData(pageOffset)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) { //监听recyclerView的滚动，获取最后展示的条目和第一个展示的条目
                super.onScrolled(recyclerView, dx, dy)
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            }
        })

        adapter = DocumentCategoryListAdapter(categories){
            // Forwards the tapped row's name and id to the host, including for the header row.
            listener?.onFragmentInteraction(categories[it].name, categories[it].id)
        }

        category_lv.adapter = adapter

        getData(pageOffset)
    }

    private fun getData(pageOffset: Int) {
        // Passing categoryId asks for that category's children; context!! requires the fragment to
        // be attached when this runs.
        ApiDocument.getCategory(UserManager.getLoginName(context!!), categoryId, pageOffset, object: Network.OnResponseListListener<DocumentCategory>{
            override fun onSuccess(list: MutableList<out DocumentCategory>?) {
                if (!isAdded) {
                    return
                }

                // A null or empty page leaves the list as it was.
                if (!list.isNullOrEmpty()) {
                    if (pageOffset == 1) {
                        categories.clear()
                        // Header row repeating the parent category, with an empty image url and no
                        // children, placed above the first page.
                        categories.add(DocumentCategory(categoryId, "", categoryName, arrayListOf()))
                    }

                    categories.addAll(list as MutableList<DocumentCategory>)
                    adapter.notifyDataSetChanged()
                }


            }

            override fun onFailure(status: Int, message: String) {
                // Uses the request's own page number, not the field, to step the counter back so
                // the next scroll asks for the same page again; page 1 is never stepped below 1.
                if (pageOffset > 1) this@DocumentListFragment.pageOffset = pageOffset - 1
                if (!isAdded) {
                    return
                }
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                if (pageOffset > 1) this@DocumentListFragment.pageOffset = pageOffset - 1
                if (!isAdded) {
                    return
                }
                ToastUtils.showToast(context, message)
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host activity cannot receive row clicks.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks arriving after detach reach no host.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(name: String, id:String)
    }

    companion object {

        @JvmStatic
        fun newInstance(category_id:String, category_name:String) =
            DocumentListFragment().apply {
                // Stores the id and name under the keys that onCreate reads back.
                arguments = Bundle().apply {
                    putString("param1", category_id)
                    putString("param2", category_name)
                }
            }
    }
}
