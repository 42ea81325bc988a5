/*
 * Collects an error report for one question: a grid of feedback categories loaded for the subject,
 * a free-text description capped at a character limit, and a submit button. init reads the subject
 * and question ids from the intent, wires the adapter whose click callback stores the chosen
 * category id, and starts the category request; submit later sends those ids with the category and
 * text. The three TextWatcher callbacks share beforeLength and cursor with the trimming step in
 * afterTextChanged.
 */
package com.ixdalio.questionbank.activity

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.SubjectListModel
import com.google.android.material.snackbar.Snackbar
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_feedback_type.*

class FeedbackActivity : BaseActivity() {

    // Backing list shared by reference with the adapter, so getType fills it in place and only has
    // to notify the adapter.
    private val feedbackType = ArrayList<SubjectListModel>()
    private var adapter: FeedBackAdapter? = null
    // Empty until the user taps a category; the submit handler refuses to send while it is blank.
    private var selectedFeedbackType = ""
    private var subjectId = ""
    private var questionId = ""


    override fun getLayoutResId(): Int {
        return R.layout.activity_feedback_type
    }

    override fun init() {
        subjectId = intent.getStringExtra("subjectId") ?: ""
        questionId = intent.getStringExtra("questionId") ?: ""
        // The adapter reports a row position, which is mapped back to that category's id here.
        adapter = FeedBackAdapter(feedbackType) {
            selectedFeedbackType = feedbackType[it].id
        }
        val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        feedback_type_list_view.layoutManager = layoutManager
        feedback_type_list_view.adapter = adapter
        getType(subjectId)
        text_count.text = getString(R.string.text_size, 0)
        feedback_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Length before the edit, needed afterwards to work out how many characters this
                // edit inserted.
                beforeLength = s?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //回调的cursor参数是正在键入的字符索引的位置
                cursor = start
            }

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0

                text_count.text = getString(R.string.text_size, length)

                // Only an edit that pushes the text past limit is trimmed; shorter text just
                // updates the counter.
                if (length > limit) {
                    //总共超多多少字
                    val exceedLength = length - limit
                    //删除的start
                    val start = cursor + (length - beforeLength - exceedLength)
                    //删除的end
                    val end = cursor + (length - beforeLength)
                    //EditText只删除超过限制长度的那部分输入，保证光标正常的位置。
                    val delete = s?.delete(start, end)
                    // setText runs the watcher again, but the new length equals limit, so this
                    // branch is not entered a second time; setSelection then puts the cursor just
                    // after the kept characters.
                    feedback_content.setText(delete)
                    feedback_content.setSelection(start)
                    hideSoftInput()
                }
            }
        })
        submit_btn.setOnClickListener {
            // Checks run in order: a category first, then a non-blank description.
            if (selectedFeedbackType.isBlank()) {
                Toast.makeText(this, "请选择类别", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (feedback_content.text.toString().isBlank()) {
                Toast.makeText(this, "请输入错误问题的描述", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            submit(selectedFeedbackType, feedback_content.text.toString())
        }
        // Disables nested scrolling on the grid so it does not scroll separately inside the
        // enclosing scroll container.
        feedback_type_list_view.isNestedScrollingEnabled = false
    }

    // Single-choice category grid: only the row at selectedPosition is drawn checked.
    class FeedBackAdapter(
        private val list: List<SubjectListModel>,
        private val listener: (Int) -> Unit
    ) : RecyclerView.Adapter<FeedBackAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View, private val itemClickListener: (Int) -> Unit, adapter: FeedBackAdapter) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.setOnClickListener {
                    // Stores the tapped position and rebinds every row so the previously checked
                    // row is cleared, then reports the position to the activity.
                    adapter.setSelectedItemPosition(layoutPosition)
                    adapter.notifyDataSetChanged()
                    itemClickListener(layoutPosition)
                }
            }
        }

        /**
         * -1 means nothing is selected, so no row matches and none is checked.
         */
        private var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_subject_list_category, parent, false), listener, this
            )
        }

        private fun setSelectedItemPosition(position: Int) {
            selectedPosition = position
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.findViewById<CheckedTextView>(R.id.category_name).text = list[position].name
            holder.itemView.findViewById<CheckedTextView>(R.id.category_name).isChecked = selectedPosition == position
        }
    }

    private fun getType(subjectId: String) {
        // A non-empty result replaces the list contents and shows the content view; an empty
        // result or a failed request hides it and shows the matching tip text.
        ApiQuestionBank.getFeedBackType(subjectId, { list ->
            if (list.isNotEmpty()) {
                showDataOrNot(nested_scroll_view, no_data_tips, true, "")
                feedbackType.clear()
                feedbackType.addAll(list)
                adapter?.notifyDataSetChanged()
            } else {
                showDataOrNot(nested_scroll_view, no_data_tips, false, getString(R.string.no_data_tips))
            }
        }, { _, _ ->
            showDataOrNot(nested_scroll_view, no_data_tips, false, getString(R.string.network_tip))
        })
    }

    private fun submit(type: String, content: String = "") {
        // On success shows the returned message and closes the screen; on failure the screen stays
        // open so the user can submit again.
        ApiQuestionBank.feedback(subjectId, questionId, type, content, {
            Snackbar.make(feedback_type_list_view, " $it", Snackbar.LENGTH_SHORT).show()
            finish()
        }, { _, _ ->
            Snackbar.make(feedback_type_list_view, "提交失败", Snackbar.LENGTH_SHORT).show()
        })
    }

    var beforeLength: Int = 0//删除之前的长度
    var cursor: Int = 0//光标位置
    // Maximum number of characters the description may hold; afterTextChanged trims anything
    // beyond it.
    var limit: Int = 200//字数上限

    /**
     * 隐藏软键盘
     */
    fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing is hidden when no view has focus.
        currentFocus?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Page start and end use the same page name so the analytics library can pair them.
        MobclickAgent.onPageStart("题库错题反馈页面")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库错题反馈页面")
    }
}
