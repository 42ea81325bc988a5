/*
 * Lists a course's chapters and sections in a RecyclerView and passes a picked section to the
 * hosting activity. The course arrives as a Parcelable argument set by newInstance and feeds a
 * TaoCourseChapterAdapter, which also receives the host listener captured in onAttach. Once the
 * view exists, the fragment installs a chapterListener callback that swaps in a new course by
 * building a fresh adapter, and updateCurrentItem acts on whichever adapter is current.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.chapterListener
import com.ixdalio.rx.adapter.TaoCourseChapterAdapter
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.network.course.CourseInfoModel.ChapterModel
import com.ixdalio.rx.network.course.CourseInfoModel.CourseModel
import com.ixdalio.rx.network.course.CourseInfoModel.SectionModel
import kotlinx.android.synthetic.main.fragment_tao_course_chapter.*

private const val PARAM_COURSE = "PARAM_COURSE"

class TaoCourseChapterFragment : KBaseFragment() {

  private lateinit var course: CourseModel
  private lateinit var adapter: TaoCourseChapterAdapter
  private var mListener: OnListFragmentInteractionListener? = null

  interface OnListFragmentInteractionListener {
    fun onListFragmentInteraction(chapter: ChapterModel, section: SectionModel)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      // The argument must come from newInstance: a null parcelable makes !! throw, and null
      // arguments leave the lateinit course unset when the adapter line below reads it.
      course = it.getParcelable(PARAM_COURSE)!!
    }
    // onAttach runs before onCreate, so mListener already holds the host here.
    adapter = TaoCourseChapterAdapter(course, mListener)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_tao_course_chapter, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    with(recycler_view) {
      layoutManager = LinearLayoutManager(this@TaoCourseChapterFragment.context)

      addItemDecoration(DividerItemDecoration(this@TaoCourseChapterFragment.context, DividerItemDecoration.VERTICAL))
      // Inside with, a bare adapter means the RecyclerView's property, so the fragment's own
      // adapter needs the qualified this.
      adapter = this@TaoCourseChapterFragment.adapter
    }
    // Rebuilding the adapter for the new course keeps the field, the shown list and later
    // updateCurrentItem calls on the same adapter.
    chapterListener = { newCourse ->
      course = newCourse
      adapter = TaoCourseChapterAdapter(course, mListener)
      recycler_view.adapter = adapter
      adapter.notifyDataSetChanged()
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host must implement the interface; any other host fails at attach time.
    if (context is OnListFragmentInteractionListener) {
      mListener = context
    } else {
      throw RuntimeException("$context must implement OnListFragmentInteractionListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    mListener = null
  }

  companion object {
    @JvmStatic
    fun newInstance(course: CourseModel) =
      TaoCourseChapterFragment().apply {
        arguments = Bundle().apply {
          putParcelable(PARAM_COURSE, course)
        }
      }
  }

  fun updateCurrentItem(chapterId: String, sectionId: String) {
    adapter.updateCurrentItem(chapterId, sectionId)
  }
}
