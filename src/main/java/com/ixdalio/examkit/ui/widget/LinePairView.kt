/*
 * A drag-and-drop matching widget. Choice strings appear in a horizontally scrolling two-row grid,
 * and questions appear as rows that each have an answer slot. Touching a choice starts a
 * plain-text drag of its text, and dropping it on a row writes that text into the row's slot. When
 * the drag ends, each row whose slot is not blank stores its text in userAnswerList at its own
 * index and passes the whole list to OnDragEndListener. init must inflate the layout before
 * setQuestion or setChoice look up child views.
 */
package com.ixdalio.examkit.ui.widget

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.util.AttributeSet
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.examkit.R

class LinePairView: FrameLayout {
    private val questionList: ArrayList<String> = arrayListOf()
    private val choiceList: ArrayList<String> = arrayListOf()
    /**
     * Parallel to questionList with one entry per row; a single space marks an unanswered row and
     * counts as blank at drag end.
     */
    private val userAnswerList: ArrayList<String> = arrayListOf()
    /**
     * The adapter holds the same list object as choiceList, so setChoice refills it in place and
     * notifies instead of making a new adapter.
     */
    private val choiceListAdapter: ChoiceAdapter = ChoiceAdapter(choiceList)

    private var listener: OnDragEndListener? = null
    fun setListener(listener: OnDragEndListener) { this.listener = listener }

    constructor(context: Context): super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        init()
    }

    /**
     * An empty qList keeps the previous questions. The answers are reset to spaces and then
     * overlaid by index, and entries of aList beyond the question count are dropped. For example,
     * 3 questions with aList ["B"] give ["B", " ", " "].
     */
    fun setQuestion(qList: ArrayList<String>, aList: ArrayList<String>) {
        if (qList.isNotEmpty()) {
            questionList.clear()
            questionList.addAll(qList)
        }
        userAnswerList.clear()
        for (question in questionList) {
            userAnswerList.add(" ")
        }

        if (aList.isNotEmpty()) {
            aList.forEachIndexed { i, it ->
                if (i < userAnswerList.size) {
                    userAnswerList[i] = it
                }
            }

        }
        initQuestionList()
    }

    private fun initQuestionList() {
        // Clearing first stops rows from piling up when setQuestion is called again.
        findViewById<LinearLayout>(R.id.view_operate_list).removeAllViews()
        questionList.forEachIndexed { i: Int, description: String ->
            val item = View.inflate(context, R.layout.view_item_line_pair_operate, null)
            item.findViewById<TextView>(R.id.view_item_operate_description).apply {
                text = description
            }
            item.findViewById<TextView>(R.id.view_item_operate_answer).let {
                it.text = userAnswerList[i]
            }
            // Each row's listener captures its index i, which is used to write that row's entry in
            // userAnswerList.
            item.setOnDragListener(object : OnDragListener {
                override fun onDrag(v: View, event: DragEvent?): Boolean {
                    when(event!!.action) {
                        DragEvent.ACTION_DRAG_STARTED -> {
                            // Returning true only for plain-text drags makes this row receive the
                            // later events of that drag, including the drop and the drag end.
                            return event.clipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)!!
                        }

                        // These events fall through to return true and need no handling.
                        DragEvent.ACTION_DRAG_LOCATION,
                        DragEvent.ACTION_DRAG_ENTERED,
                        DragEvent.ACTION_DRAG_EXITED -> {

                        }

                        DragEvent.ACTION_DROP -> {
                            // Only the first clip item is used, and only the row under the drop
                            // receives ACTION_DROP.
                            val item = event.clipData.getItemAt(0)
                            v.findViewById<TextView>(R.id.view_item_operate_answer).let {
                                it.text = item.text
                            }
                        }

                        // Every row that accepted the drag gets ACTION_DRAG_ENDED, so one drag can
                        // call the listener once for each row with a non-blank slot, each time
                        // with the same list.
                        DragEvent.ACTION_DRAG_ENDED -> {
                            val answerText = v.findViewById<TextView>(R.id.view_item_operate_answer).let {
                                it.text.toString()
                            }
                            if (!answerText.isNullOrBlank()) {
                                listener?.onDragEnd(getAnswer(answerText, i))
                            }
                        }

                        else -> {
                            return false
                        }
                    }
                    return true
                }
            })
            findViewById<LinearLayout>(R.id.view_operate_list).addView(item)
        }
    }

    /**
     * An empty list leaves the current choices shown.
     */
    fun setChoice(list: ArrayList<String>) {
        if (list.isNotEmpty()) {
            choiceList.clear()
            choiceList.addAll(list)
            choiceListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Writes into userAnswerList and returns that same list object, so the receiver sees later
     * drops change it.
     */
    internal fun getAnswer(dragData: String, position: Int): ArrayList<String> {
        userAnswerList[position] = dragData
        return userAnswerList
    }

    private fun init() {
        View.inflate(context, R.layout.view_layout_line_pair, this)
        findViewById<RecyclerView>(R.id.view_answer_list).let {
            // Two spans with horizontal orientation give two rows of choices that scroll sideways.
            it.layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
        }
        findViewById<RecyclerView>(R.id.view_answer_list).let {
            it.adapter = choiceListAdapter
        }
    }

    class ChoiceAdapter(private val arrayList: ArrayList<String>): RecyclerView.Adapter<ChoiceViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ChoiceViewHolder {
            return ChoiceViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_item_line_pair_choice, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.view_item_choice_description).apply {
                text = arrayList[position]
            }
        }

    }

    class ChoiceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * On touch-down the choice's TextView is dragged with its text as both clip label and
         * item. The listener returns the result of startDragAndDrop, and it returns false for any
         * other action.
         */
        init {
            itemView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return when(event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v!!.findViewById<TextView>(R.id.view_item_choice_description).let {
                                val item = ClipData.Item(it.text)
                                val dragData = ClipData(it.text, arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), item)
                                val shadow = View.DragShadowBuilder(it)
                                ViewCompat.startDragAndDrop(it, dragData, shadow, null,0)
                            }
                        }
                        else -> {
                            false
                        }
                    }
                }

            })
        }
    }
}
