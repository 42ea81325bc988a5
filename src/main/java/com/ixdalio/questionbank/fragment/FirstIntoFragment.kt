/*
 * Shows subject categories in a two-column grid, with pull-to-refresh and a tip for an empty list
 * or a network error. Each load fetches the categories through ApiQuestionBank.subjectCategories,
 * passes them through dealSubjectData into subCategories and refreshes the adapter. The span
 * lookup, the adapter and the click handler all index that one list by position. Rows flagged
 * isMiddleSub fill a whole grid row. A tapped cell's category id goes to the listener given by
 * setListener, and nothing is sent if no listener was set.
 */
package com.ixdalio.questionbank.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adapter.FirstIntoCategoryAdapter
import com.ixdalio.questionbank.dealSubjectData
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.CategoryListModel
import com.umeng.analytics.MobclickAgent

class FirstIntoFragment : Fragment() {

    /**
     * Created in onViewCreated over subCategories; later loads refill that same list in place, so
     * notifyDataSetChanged is all the adapter needs.
     */
    private var subCategoryAdapter: FirstIntoCategoryAdapter? = null

    /**
     * A position means the same row for the span lookup, the adapter and the click handler, so it
     * is only changed by clear-and-refill.
     */
    private val subCategories = arrayListOf<CategoryListModel>()

    private var listener: OnFragmentInteractionListener? = null

    /**
     * Network callbacks use this instead of requireView(), which throws once the view is
     * destroyed; after onDestroyView it is null and the view updates are skipped.
     */
    private var hostView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_first_into, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hostView = view
        val layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        // With spanCount 2, a middle-parent row gets span 2 and takes a full line, and each normal
        // row gets 1, so the children under it sit two to a line.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            //如果是中父则占一行
            override fun getSpanSize(position: Int) =
                if (subCategories[position].isMiddleSub) layoutManager.spanCount else 1
        }
        requireView().findViewById<RecyclerView>(R.id.first_into_category_list_view).layoutManager =
            layoutManager
        // The click lambda's receiver `this` is the tapped position, used to look up that
        // category's id.
        subCategoryAdapter = FirstIntoCategoryAdapter(
            subCategories,
            itemClickListener = {
                listener?.onFragmentInteraction(subCategories[this].id)
            })
        // Keeps the RecyclerView out of nested scrolling with the layout around it.
        requireView().findViewById<RecyclerView>(R.id.first_into_category_list_view).isNestedScrollingEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.first_into_category_list_view).adapter =
            subCategoryAdapter

        // The spinner is shown before the first load, and both callbacks of getSubjectCategory
        // clear it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        getSubjectCategory()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {
                getSubjectCategory()
            }
    }

    fun setListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }


    /**
     * On success with data, the content is shown and the list is replaced. An empty result hides
     * the content and shows the no-data icon. A failure also hides the content and shows the
     * network tip text and icon.
     */
    private fun getSubjectCategory() {
        ApiQuestionBank.subjectCategories(
            { list ->
                if (hostView?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing == true)
                    hostView?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing =
                        false
                if (list.isEmpty()) {
                    hostView?.findViewById<RelativeLayout>(R.id.relative_layout)?.visibility = View.GONE
                    hostView?.findViewById<TextView>(R.id.no_data_tips)?.visibility = View.VISIBLE
                    hostView?.findViewById<TextView>(R.id.no_data_tips)
                        ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_data, 0, 0)
                    // On an empty result subCategories is left as it was, so the grid keeps any
                    // earlier rows behind the hidden layout.
                    return@subjectCategories
                }
                hostView?.findViewById<RelativeLayout>(R.id.relative_layout)?.visibility = View.VISIBLE
                hostView?.findViewById<TextView>(R.id.no_data_tips)?.visibility = View.GONE
                // Clear and addAll keep the list instance the adapter holds, rather than swapping
                // in a new one.
                subCategories.clear()
                subCategories.addAll(dealSubjectData(list))
                subCategoryAdapter?.notifyDataSetChanged()
            },
            { _, _ ->
                if (hostView?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing == true)
                    hostView?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing =
                        false
                hostView?.findViewById<RelativeLayout>(R.id.relative_layout)?.visibility = View.GONE
                hostView?.findViewById<TextView>(R.id.no_data_tips)?.visibility = View.VISIBLE
                hostView?.findViewById<TextView>(R.id.no_data_tips)?.text =
                    getString(R.string.network_tip)
                hostView?.findViewById<TextView>(R.id.no_data_tips)
                    ?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.ic_network_wrong,
                        0,
                        0
                    )
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, a late network callback finds no view and changes nothing on screen.
        hostView = null
    }

    override fun onResume() {
        super.onResume()
        // onPageStart here and onPageEnd in onPause mark this page's visible span for
        // MobclickAgent.
        MobclickAgent.onPageStart("题库首次进入页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库首次进入页")
    }

    /**
     * Implemented by QuestionBankFragment, which fetches the subjects of the chosen category.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(categoryId: String)
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            FirstIntoFragment()
    }
}
