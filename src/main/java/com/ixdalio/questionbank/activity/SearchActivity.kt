/*
 * Runs a search screen for a question bank. On open it asks ApiQuestionBank for hot and history
 * keywords and shows them as titled groups of tappable chips. A search, from the IME search key or
 * a chip tap, fetches results and switches to a list of categories, each holding a grid of
 * subjects. Three views share the screen (the hot/history list, the result container and a no-data
 * tip), and showHotHistoryOrSearchResult decides which is visible. Picking a subject returns the
 * category id, subject id and name to the caller through setResult and finishes the activity.
 */
package com.ixdalio.questionbank.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.view.FlowLayoutManager
import com.ixdalio.questionbank.view.NestedRecyclerView
import com.ixdalio.questionbank.view.SpaceItemDecoration
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.SearchResultModel
import com.ixdalio.rx.network.questionbank.SubjectListModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.leaf.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent

class SearchActivity : AppCompatActivity() {

    /**
     * These section models are reused across reloads: getSearchData swaps in their lists and
     * re-adds them, so hotHistoryList holds at most these two objects, history before hot.
     */
    private val hotData = HotHistory("热门搜索", mutableListOf())
    private val historyData = HotHistory("搜索历史", mutableListOf())
    /**
     * The outer adapter keeps a reference to this same list, so every add, remove or clear here
     * must be followed by notifyDataSetChanged.
     */
    private val hotHistoryList = mutableListOf<HotHistory>()
    private var resultAdapter: SearchResultAdapter? = null
    private var hotHistoryAdapter: HotHistoryOutSideAdapter? = null
    /**
     * The result adapter reads this ArrayList directly, which is why getSearchResult refills it in
     * place instead of assigning a new list.
     */
    private val resultList = arrayListOf<SearchResultModel>()
    /**
     * Holds the last submitted query; it is set before doSearch and read again when subject names
     * are bound, to highlight the match.
     */
    private var word = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        StatusBarUtil.setGradientColor(this, findViewById<AppBarLayout>(R.id.search_appbar))
        StatusBarUtil.setDarkMode(this)

        // The hot/history list starts visible and results start hidden until the first response
        // arrives.
        findViewById<RecyclerView>(R.id.hot_history_recycler_view).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.search_result).visibility = GONE
        getSearchData()
        // Tapping a chip fills the field with that keyword and searches at once; the delete button
        // of the history section asks ApiQuestionBank to clear history.
        hotHistoryAdapter = HotHistoryOutSideAdapter(hotHistoryList).apply {
            itemClick = {
                word = it
                findViewById<EditText>(R.id.edit_search).setText(it)
                doSearch()
            }
            deleteClick = {
                clearSearchHistory()
            }

        }
        findViewById<RecyclerView>(R.id.hot_history_recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = hotHistoryAdapter
        }
        // Only the IME search action is consumed by returning true; other actions return false so
        // their default handling still runs.
        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { textView, i, keyEvent ->
            when (i) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    word = findViewById<EditText>(R.id.edit_search).editableText.toString()
                    doSearch()
                    true
                }
                else -> false
            }
        }

        // Clear empties the field, drops both sections and reloads them, and the reload's callback
        // hides any results shown earlier.
        findViewById<TextView>(R.id.clear).setOnClickListener {
            findViewById<EditText>(R.id.edit_search).setText(null)
            hotHistoryList.remove(hotData)
            hotHistoryList.remove(historyData)
            hotHistoryAdapter?.notifyDataSetChanged()
            getSearchData()
        }

        findViewById<TextView>(R.id.cancel_action).setOnClickListener {
            finish()
        }

        // The caller receives categoryId, subjectId and subjectName extras with RESULT_OK.
        resultAdapter = SearchResultAdapter(resultList).apply {
            subjectListener = { categoryId, sublistId, subjectName ->
                val intent = Intent().apply {
                    putExtra("categoryId", categoryId)
                    putExtra("subjectId", sublistId)
                    putExtra("subjectName", subjectName)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        findViewById<RecyclerView>(R.id.result_recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = resultAdapter
        }
    }

    /**
     * On success only the history section is removed locally and hot keywords stay; on failure the
     * code and message show in a snackbar, where -1 is Snackbar.LENGTH_SHORT.
     */
    private fun clearSearchHistory() {
        ApiQuestionBank.clearSearchHistory({
            hotHistoryList.remove(historyData)
            hotHistoryAdapter?.notifyDataSetChanged()
            Toast.makeText(this, "删除" + it, Toast.LENGTH_LONG).show()
        }) { code, message ->
            Snackbar.make(findViewById<RecyclerView>(R.id.hot_history_recycler_view), "$code $message", -1).show()
        }
    }

    /**
     * 搜索
     */
    private fun doSearch() {
        // Blank or whitespace-only queries do nothing: the keyboard stays up and no request is
        // made.
        if (!word.isBlank()) {
            hideSoftInput()
            getSearchResult(word)
        }
    }

    /**
     * 获取搜索信息
     */
    private fun getSearchData() {
        // Both lists empty counts as no data. Otherwise the section list is rebuilt from scratch
        // with history before hot, and a section with an empty list is left out. For example, an
        // empty historyList and a hotList of 5 give one section and no delete button, since only
        // the history title shows it.
        ApiQuestionBank.searchList({
            if (it.hotList.isEmpty() && it.historyList.isEmpty()) {
                showHotHistoryOrSearchResult(true, false)
                findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.no_data_tips)
            } else {
                hotHistoryList.clear()
                if (it.historyList.isNotEmpty()) {
                    historyData.list = it.historyList
                    hotHistoryList.add(historyData)
                }
                if (it.hotList.isNotEmpty()) {
                    hotData.list = it.hotList
                    hotHistoryList.add(hotData)
                }
                hotHistoryAdapter?.notifyDataSetChanged()
                showHotHistoryOrSearchResult(false, false)
            }
        }) { _, _ ->
            showHotHistoryOrSearchResult(true, false)
            // A failed request reuses the no-data view but shows the network tip.
            findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.network_tip)
        }
    }

    /**
     * currentFocus is null when no view has focus; the !! then throws, and the catch makes that a
     * no-op.
     */
    private fun hideSoftInput() {
        try {
            val imm = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            val view = currentFocus!!
            imm.hideSoftInputFromWindow(view.windowToken, 0)

        } catch (e: Exception) {
        }
    }

    /**
     * 展示热门历史搜索相关信息还是搜索结果相关
     */
    private fun showHotHistoryOrSearchResult(isNoData: Boolean, isResult: Boolean) {
        // isNoData overrides isResult: when it is true, both lists are hidden. With (false, true)
        // results show and hot/history hide; with (false, false) it is the reverse.
        if (isNoData) {
            findViewById<TextView>(R.id.no_data_tips).visibility = VISIBLE
            findViewById<RecyclerView>(R.id.hot_history_recycler_view).visibility = GONE
            findViewById<LinearLayout>(R.id.search_result).visibility = GONE
        } else {
            findViewById<TextView>(R.id.no_data_tips).visibility = GONE
            findViewById<RecyclerView>(R.id.hot_history_recycler_view).visibility = if (isResult) GONE else VISIBLE
            findViewById<LinearLayout>(R.id.search_result).visibility = if (isResult) VISIBLE else GONE
        }
    }

    /**
     * 获取搜索结果
     */
    private fun getSearchResult(word: String) {
        // A nonempty response replaces resultList and shows it. An empty one shows the no-result
        // tip and leaves the old resultList contents in place but hidden.
        ApiQuestionBank.getSearchResult(word, {
            if (it.isNotEmpty()) {
                showHotHistoryOrSearchResult(false, true)
                resultList.clear()
                resultList.addAll(it)
                resultAdapter?.notifyDataSetChanged()
            } else {
                showHotHistoryOrSearchResult(true, false)
                findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.no_search_result)
            }
        }, { _, _ ->
            showHotHistoryOrSearchResult(true, false)
            findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.network_tip)
        })
    }

    /**
     * Converts dp to px with the system display density; for example, 8dp at density 2.75 gives
     * 22.0, which the caller truncates to 22.
     */
    private fun dp2px(dpValue: Float): Float {
        val scale = Resources.getSystem().displayMetrics.density
        return dpValue * scale
    }

    /**
     * title also works as a key: the outer adapter compares it with the history title to choose
     * the delete button's visibility and the title color.
     */
    data class HotHistory(var title: String, var list: List<String>)


    inner class HotAndHistoryOutSideViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_hot_history_search_layout, parent, false))

    /**
     * Builds one row per section, and each row hosts its own flow-laid chip list.
     */
    inner class HotHistoryOutSideAdapter(private val data: List<HotHistory>) : RecyclerView.Adapter<HotAndHistoryOutSideViewHolder>() {
        var itemClick: (word: String) -> Unit = {}
        var deleteClick: () -> Unit = {}
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotAndHistoryOutSideViewHolder =
            HotAndHistoryOutSideViewHolder(LayoutInflater.from(parent.context), parent)

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: HotAndHistoryOutSideViewHolder, position: Int) {
            val item = data[position]
            holder.itemView.run {
                findViewById<TextView>(R.id.text_title).text = item.title
                findViewById<ImageButton>(R.id.delete_btn).visibility = if (item.title == "搜索历史") VISIBLE else GONE
                findViewById<ImageButton>(R.id.delete_btn).setOnClickListener {
                    deleteClick()
                }
                findViewById<TextView>(R.id.text_title).setTextColor(ContextCompat.getColor(this@SearchActivity, if (item.title == "搜索历史") R.color.color_history else R.color.text_red))

                // A fresh inner adapter is created on every bind; chip clicks map the position
                // back to the keyword in this section's list.
                val adapter = HotAndHistoryAdapter(item.list) {
                    itemClick(item.list[it])
                }
                val innerView = holder.itemView.findViewById<NestedRecyclerView>(R.id.inner_recycler_view)
                innerView.run {
                    layoutManager = FlowLayoutManager()
                    this.adapter = adapter
                    // Recycled views keep their decoration; add it only once
                    if (itemDecorationCount == 0) {
                        addItemDecoration(SpaceItemDecoration(dp2px(8.0f).toInt()))
                    }
                }
            }
        }
    }

    /**
     * Reports clicked positions, not strings, so the caller indexes into the same list it passed
     * in.
     */
    inner class HotAndHistoryAdapter(private val datas: List<String>, private val itemClickListener: (position: Int) -> Unit
    ) : RecyclerView.Adapter<HotAndHistoryAdapter.HotAndHistoryViewHolder>() {

        inner class HotAndHistoryViewHolder(itemView: View, itemClick: (position: Int) -> Unit) :
            RecyclerView.ViewHolder(itemView) {
            init {
                itemView.setOnClickListener {
                    // layoutPosition is read at click time, so it gives the holder's current place
                    // rather than the place it had when created.
                    itemClick(layoutPosition)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotAndHistoryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_hot_history, parent, false)
            return HotAndHistoryViewHolder(view, itemClickListener)
        }

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: HotAndHistoryViewHolder, position: Int) {
            holder.itemView.findViewById<CheckedTextView>(R.id.result_name).apply {
                text = datas[position]
            }
        }
    }

    /**
     * Builds one row per category, each with a three-column grid of that category's subjects.
     */
    inner class SearchResultAdapter(val dataList: ArrayList<SearchResultModel>) : RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {
        var subjectListener: (categoryId: String, sublistId: String, subjectName: String) -> Unit = { _, _, _ -> }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_outside_list, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            with(holder) {
                itemView.run {
                    findViewById<TextView>(R.id.result_category_name).text = dataList[position].name
                    findViewById<RecyclerView>(R.id.outside_list_view).setHasFixedSize(true)
                    findViewById<RecyclerView>(R.id.outside_list_view).layoutManager = GridLayoutManager(this.context, 3)
                    // The lambda captures position at bind time; a click takes categoryId from
                    // that row, and the subject id and name from the clicked grid index.
                    findViewById<RecyclerView>(R.id.outside_list_view).adapter = InsideListAdapter(dataList[position].list) {
                        val categoryId = dataList[position].id
                        val sublistId = dataList[position].list[it].id
                        val subjectName = dataList[position].list[it].name
                        subjectListener(categoryId, sublistId, subjectName)
                    }
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class InsideListAdapter(private val subjectList: List<SubjectListModel>, private val listener: (position: Int) -> Unit) : RecyclerView.Adapter<InsideListAdapter.SubjectViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
                return SubjectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_result_subject_list, parent, false), listener)
            }

            override fun getItemCount(): Int {
                return subjectList.size
            }

            override fun onBindViewHolder(viewHolder: SubjectViewHolder, position: Int) {
                // Every exact, case-sensitive occurrence of word in the name is wrapped in a font
                // tag so Html.fromHtml renders it blue; for example, word "ab" in the name "abcab"
                // gives two colored "ab" runs. word is read at bind time, not when the results
                // were fetched.
                val name = subjectList[position].name.replace(word, "<font color=\"#4399FF\">$word</font>")
                viewHolder.itemView.findViewById<TextView>(R.id.subject_name).text = Html.fromHtml(name)
            }

            inner class SubjectViewHolder(itemView: View, itemClickListener: (position: Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
                init {
                    itemView.setOnClickListener {
                        itemClickListener(layoutPosition)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Page start and end are paired in onResume and onPause, so each visible span between them
        // is recorded under this page name.
        MobclickAgent.onPageStart("题库搜索页")//统计页面
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库搜索页")
    }

}
