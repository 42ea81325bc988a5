/*
 * Renders one chapter as a collapsible section, with a header row built from the chapter and,
 * while expanded, one row per sub-section. The sub-sections are copied from chapter.list once, at
 * construction. Clicking the header of a chapter that has sub-sections flips expanded and
 * refreshes the whole shared SectionedRecyclerViewAdapter. That refresh re-reads
 * getContentItemsTotal and rebinds the header icon. A chapter without sub-sections never expands
 * and passes header clicks to groupListener instead. Child rows pass their index to childListener,
 * and both listeners do nothing until a caller assigns them.
 */
package com.ixdalio.questionbank.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.PaperStatus
import com.ixdalio.rx.network.questionbank.SectionModel
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

/**
* 展开小节的adapter
*/
internal class ExpandChapterSection(
      private val chapter: SectionModel,
      private var sectionAdapter: SectionedRecyclerViewAdapter?
) : StatelessSection(
      SectionParameters.builder()
            .itemResourceId(R.layout.item_child)
            .headerResourceId(R.layout.item_group)
            .build()
){
    /**
     * Starts collapsed and is changed only by the header click handler, so a new section shows
     * just its header.
     */
    private var expanded = false
    /**
     * Filled once in init, so entries added to chapter.list later do not change the row count,
     * while the header still checks chapter.list directly.
     */
    private val sections: ArrayList<SectionModel> = ArrayList()
    var groupListener = {}
    var childListener: (Int) -> Unit = {}

    init {
        sections.addAll(chapter.list)
    }

    override fun getContentItemsTotal(): Int {
        // While collapsed, the section reports zero rows and the library draws only the header; a
        // chapter with 3 sub-sections yields 3 when expanded and 0 otherwise.
        return sections.size.takeIf { expanded } ?: 0
    }

    override fun onBindItemViewHolder(holder: ViewHolder?, position: Int) {
        val itemHolder = holder as ViewHolderItem
        // The position used here indexes sections, so it runs from 0 up to getContentItemsTotal()
        // - 1.
        val child = sections[position]

        itemHolder.childNameView.text = child.name
        itemHolder.childNumInfoView.text = child.numberInfo
        itemHolder.isEmphasisView.visibility =  if (child.isEmphasis) View.VISIBLE else View.GONE
        // PaperStatus.None hides the status label; any other status shows it.
        if (child.status == PaperStatus.None) {
            itemHolder.childStatusView.visibility = View.GONE
        } else {
            itemHolder.childStatusView.visibility = View.VISIBLE
        }
        // The Unanswered status shows a fixed label instead of its description, and the text is
        // set even when the view is hidden.
        itemHolder.childStatusView.text = if (child.status == PaperStatus.Unanswered) "继续答题" else child.status.description

        // The listener is reattached on every bind, so a recycled row reports the position it was
        // last bound to.
        itemHolder.itemView.setOnClickListener {
            childListener(position)
        }
    }

    override fun getItemViewHolder(view: View?): ViewHolder {
        return ViewHolderItem(view!!)
    }

    override fun getHeaderViewHolder(view: View?): ViewHolder {
        return ViewHolderHead(view!!)
    }

    override fun onBindHeaderViewHolder(holder: ViewHolder?) {
        val headerHolder = holder as ViewHolderHead

        headerHolder.groupNameView.text = chapter.name
        headerHolder.groupNumInfoView.text = chapter.numberInfo
        headerHolder.isEmphasisView.visibility = if (chapter.isEmphasis) View.VISIBLE else View.GONE
        //没有小节时显示答题状态，有小节时显示展开按钮
        if (chapter.list.isEmpty()) {
            headerHolder.imageBtn.setImageResource(R.drawable.ic_chevron)
            headerHolder.groupStatusView.visibility = if (chapter.status == PaperStatus.None) View.GONE else View.VISIBLE
            headerHolder.groupStatusView.text = if (chapter.status == PaperStatus.Unanswered) "继续答题" else chapter.status.description
        } else {
            // The icon tracks expanded, and it stays current because the toggle below triggers a
            // full rebind, including this header.
            headerHolder.imageBtn.setImageResource(
                            if (expanded) R.drawable.expand_less else R.drawable.expand_more
            )
            headerHolder.groupStatusView.visibility = View.GONE
        }
        headerHolder.itemView.setOnClickListener {
            if (chapter.list.isNotEmpty()) {
                // The flip must be followed by a notify, because the new item count is only picked
                // up on refresh; if sectionAdapter is null, expanded still changes but nothing is
                // redrawn.
                expanded = !expanded
                sectionAdapter?.notifyDataSetChanged()
            } else {
                groupListener()
            }
        }
    }

    /**
     * A ViewHolder to represent an child item.
     */
    inner class ViewHolderItem internal constructor(itemView: View) :
                    ViewHolder(itemView) {
        internal val childNameView: TextView = itemView.findViewById(R.id.child_name)
        internal val isEmphasisView: TextView = itemView.findViewById(R.id.child_is_emphasis)
        internal val childStatusView: TextView = itemView.findViewById(R.id.status)
        internal val childNumInfoView: TextView = itemView.findViewById(R.id.child_number_info)

    }

    /**
     * A ViewHolder to represent a section header.
     */
    inner class ViewHolderHead internal constructor(itemView: View) :
        ViewHolder(itemView) {
        internal val groupNameView: TextView = itemView.findViewById(R.id.group_name)
        internal val groupNumInfoView: TextView = itemView.findViewById(R.id.group_number_info)
        internal val isEmphasisView: TextView = itemView.findViewById(R.id.is_emphasis)
        internal val imageBtn: ImageView = itemView.findViewById(R.id.expand_image_btn)
        internal val groupStatusView: TextView = itemView.findViewById(R.id.group_status)
    }



}
