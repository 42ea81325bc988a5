/*
 * A sectioned RecyclerView adapter that lists a course's chapters as headers and each chapter's
 * sections as the rows beneath them. Clicking a header toggles that chapter's entry in
 * mBooleanMap. A chapter with a true entry reports zero rows, and notifyDataSetChanged then
 * redraws the list. currentChapterId and currentSectionId mark one section to highlight, and
 * updateCurrentItem changes them. Clicking a row passes its chapter and section to the listener.
 * No section has a footer, and a private helper shows a reusable confirmation dialog for
 * downloading over mobile data.
 */
package com.ixdalio.rx.adapter

import android.app.AlertDialog
import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.fragment.TaoCourseChapterFragment
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.TimeUtils
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter

class TaoCourseChapterAdapter(
    var course: CourseInfoModel.CourseModel,
    var listener: TaoCourseChapterFragment.OnListFragmentInteractionListener?
) :SectionedRecyclerViewAdapter<TaoCourseChapterAdapter.ChapterViewHolder, TaoCourseChapterAdapter.SectionViewHolder, TaoCourseChapterAdapter.FooterViewHolder>() {

    /**
     * The key is the chapter index. A true value makes getItemCountForSection return 0, and a
     * missing key reads as false.
     */
    private var mBooleanMap: SparseBooleanArray
    private var values: MutableList<CourseInfoModel.ChapterModel>
    private var currentChapterId: String
    private var currentSectionId: String
    private var dialog: android.app.AlertDialog? = null

    init {
        mBooleanMap = SparseBooleanArray()
        // A null chapter list becomes an empty list, so getSectionCount returns 0 instead of
        // failing.
        values = if (this.course.chapters == null) ArrayList() else this.course.chapters
        this.currentChapterId = ""
        this.currentSectionId = ""
    }

    override fun getSectionCount(): Int = this.values.size

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val item: View
        item = LayoutInflater.from(parent.context).inflate(R.layout.fragment_course_section_item, parent, false)
        return SectionViewHolder(item)
    }

    override fun getItemCountForSection(section_index: Int): Int {
        // For example, a chapter with 5 sections reports 0 rows while its map entry is true, and 5
        // rows once the entry is deleted.
        return if (mBooleanMap.get(section_index)) 0 else this.values[section_index].sections.count()
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.fragment_course_chapter_item, parent, false)
        return ChapterViewHolder(item)
    }

    override fun onBindItemViewHolder(holder: SectionViewHolder, section_index: Int, position: Int) {
        val itemView = holder.itemView

        val chapter = this.values[section_index]
        val section = chapter.sections[position]

        // Both ids must match, so a section that shares an id with one in another chapter is not
        // highlighted.
        if (chapter.id == this.currentChapterId && section.id == this.currentSectionId) {
            itemView.findViewById<TextView>(R.id.section_title_tv).setTextColor(ContextCompat.getColor( itemView.context,R.color.colorPrimary))
            itemView.findViewById<TextView>(R.id.section_duration_tv).setTextColor(ContextCompat.getColor( itemView.context,R.color.colorPrimary))
        } else {
            itemView.findViewById<TextView>(R.id.section_title_tv).setTextColor(ContextCompat.getColor( itemView.context,R.color.color_666666))
            itemView.findViewById<TextView>(R.id.section_duration_tv).setTextColor(ContextCompat.getColor( itemView.context,R.color.color_666666))
        }
        itemView.findViewById<TextView>(R.id.section_title_tv).text = section.name

        // The duration is multiplied by 1000 before TimeUtils formats it, so 90 becomes 90000. A
        // null studyStatus shows as "-".
        itemView.findViewById<TextView>(R.id.section_duration_tv).text = "时长：${TimeUtils.getShortTimeStr(section.duration.toLong() * 1000)}"+"    " + (section.studyStatus ?: "-")
        // The free-play label appears only when the course shows a purchase option and the section
        // is marked free.
        itemView.findViewById<TextView>(R.id.section_free_play_tv).visibility = if (this.course.isShowBuy && section.isFreePlay) View.VISIBLE else View.GONE

        // The listener is set again on every bind, so each click reports the chapter and section
        // bound most recently.
        itemView.setOnClickListener {
            listener?.onListFragmentInteraction(chapter, section)
        }
    }

    override fun onBindSectionHeaderViewHolder(holder: ChapterViewHolder, section_index: Int) {
        val itemView = holder.itemView

        val chapter = this.values[section_index]
        itemView.findViewById<TextView>(R.id.title_tv).text = chapter.name
        // Only the first header shows the summary line. Its text is set only for the two course
        // types, compared case-insensitively, and other types leave it unchanged.
        itemView.findViewById<TextView>(R.id.title).visibility = if (section_index == 0) View.VISIBLE else View.GONE
        when{
            "m_c_c".equals(this.course.type, true) -> itemView.findViewById<TextView>(R.id.title).text = "更新至" + this.course.res_count + "节"
            "m_e_c".equals(this.course.type, true) -> itemView.findViewById<TextView>(R.id.title).text = "共" + this.course.res_count + "节(全)"
        }

        // This holds the map value, which is true while the chapter's rows are hidden. When the
        // value is false the arrow is up, and when true it is down.
        val isExpanded = mBooleanMap.get(section_index)
        itemView.findViewById<ImageView>(R.id.right_iv).setImageResource(if(!isExpanded)R.drawable.btn_arrowup_g else R.drawable.btn_arrowdown_g)

        // The click toggles from the value captured at bind time. This stays current because
        // notifyDataSetChanged rebinds the header after every toggle.
        itemView.setOnClickListener {
            if (isExpanded) {
                mBooleanMap.delete(section_index)
            } else {
                mBooleanMap.put(section_index, !isExpanded)
            }
            // The arrow uses the value from before the toggle, which gives the same icon the next
            // bind will choose for the new state.
            itemView.findViewById<ImageView>(R.id.right_iv).setImageResource(if(isExpanded)R.drawable.btn_arrowup_g else R.drawable.btn_arrowdown_g)
            // A full refresh is needed because the row counts have changed, and every later
            // position shifts with them.
            notifyDataSetChanged()
        }

    }

    /**
     * This is never called for a real footer, because hasFooterInSection always returns false.
     */
    override fun onCreateSectionFooterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ):TaoCourseChapterAdapter.FooterViewHolder? =
        null

    override fun hasFooterInSection(section: Int): Boolean = false

    override fun onBindSectionFooterViewHolder(
        holder: FooterViewHolder,
        section: Int
    ) {
    }

    /**
     * Changing the ids and refreshing everything moves the highlight from the old section to the
     * new one.
     */
    fun updateCurrentItem(chapterId: String, sectionId: String) {
        this.currentChapterId = chapterId
        this.currentSectionId = sectionId
        this.notifyDataSetChanged()
    }

    /**
     * The confirm button saves permission for mobile-data downloads, replays a click on the given
     * button and then closes the dialog.
     */
    private fun networkAlertDialog(context: Context, button: LinearLayout) {

        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)
        val dCommit = dialogView.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_button) as Button
        dCommit.setOnClickListener(View.OnClickListener {
            PreferenceUtils(context).saveCanUse3gDownload(true)
            button.performClick()
            if ((dialog != null) && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        })
        val dCancel = dialogView.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.dialog_cancel_im) as Button
        dCancel.setOnClickListener(View.OnClickListener {
            // Cancel only dismisses the dialog and leaves the saved preference unchanged.
            dialog!!.dismiss()
        })
        val dTip = dialogView.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.dialog_commit_message) as TextView
        dTip.text = "当前网络为2G/3G/4G\n是否确定开启允许下载?"

        // One dialog is created lazily and reused, so repeated calls replace its content instead
        // of stacking windows.
        if (dialog == null) {
            dialog = android.app.AlertDialog.Builder(context).create()
        }

        if (!dialog!!.isShowing) {
            dialog!!.show()
        }

        // The content view is set after show, so the visible window displays dialogView.
        dialog!!.setContentView(dialogView)
        // The dialog can only be closed with its buttons, not by touching outside it.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * These holders carry no fields, because the bind methods look up their views on every bind.
     */
    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
