/*
 * Lists the courses of a course package under a header row that shows how many courses it has.
 * onCreate builds a mixed list holding the course count followed by the course models. The inner
 * Adapter chooses the row layout from each item's type. Tapping a course row opens
 * TaoCourseInfoActivity for that course and passes along the package id.
 */
package com.ixdalio.rx.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.network.course.CourseInfoModel
import com.jallevo.app.rx.base.image.BaseImage

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val PACKAGE_ID = "package_id"
private const val PARAM_COURSE = "PARAM_COURSE"

/**
 * A simple [Fragment] subclass.
 * Use the [TaoCoursePackageFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class TaoCoursePackageFragment : KBaseFragment() {
    private lateinit var course: CourseInfoModel.CourseModel
    private lateinit var packageId: String
    /**
     * Holds the header count (an Int) at index 0, then the courses; stays empty when the package
     * has no courses.
     */
    private val values : MutableList<Any> = ArrayList()
    private lateinit var adapter: Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            course = it.getParcelable(PARAM_COURSE)!!
            if(course.courses != null)
            if (course.courses.size > 0) {
                // The count goes in as the first item, and the adapter renders any item that is
                // not a CourseModel as the header.
                values.add(course.courses.size)
                values.addAll(course.courses)
            }
            // Defaults to an empty string when the argument is missing, and is passed on unchanged
            // in each row's click intent.
            packageId = it.getString(PACKAGE_ID) ?: ""
        }

        adapter = Adapter(values)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tao_course_catalog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * View types are the layout resource ids themselves, so onCreateViewHolder can inflate
     * viewType directly.
     */
    inner class Adapter(var values : List<Any>) : RecyclerView.Adapter<ViewHolder>() {
        private val VIEW_TYPE_HEADER = R.layout.single_text_view_layout
        private val VIEW_TYPE_ITEM = R.layout.course_package_item

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        }

        override fun getItemCount(): Int = values.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView

            if(values[position] is CourseInfoModel.CourseModel) {
                val courseModel = values[position] as CourseInfoModel.CourseModel
                itemView.findViewById<TextView>(R.id.title).text = courseModel.name
                BaseImage.showImage(courseModel.getImageUrl(), itemView.findViewById<ImageView>(R.id.cover))
                itemView.findViewById<TextView>(R.id.price).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.plays).text = courseModel.plays.toString() + "次学习"

                // The progress text is only written when the package course has been bought.
                if(course.isBuy) {
                    // The fraction is scaled and truncated: 0.456 shows as 45%.
                    itemView.findViewById<TextView>(R.id.progress).text = "学习进度:" + (courseModel.getProgressPercent() * 100).toInt() + "%"
                }

                itemView.setOnClickListener {
                    val intent: Intent = Intent(itemView.context, TaoCourseInfoActivity::class.java)
                    intent.putExtra("course_id", courseModel.getId())
                    intent.putExtra("title", courseModel.getName())
                    // The row course's own id goes under "course_id", and this package's id goes
                    // under "package_id".
                    intent.putExtra("package_id", packageId)
                    startActivity(intent)
                }
            } else {
                // Prints the Int stored at index 0, for example 3 gives "共3门课程".
                itemView.findViewById<TextView>(R.id.tv).text = "共" + values[position] + "门课程"
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if(values[position] is CourseInfoModel.CourseModel) VIEW_TYPE_ITEM else VIEW_TYPE_HEADER
        }
    }

    /**
     * Holds only the row view; onBindViewHolder looks up each child view by id every time it
     * binds.
     */
    inner class ViewHolder(view : View) : RecyclerView.ViewHolder(view) {

    }



    companion object {
        @JvmStatic
        fun newInstance(course : CourseInfoModel.CourseModel, package_id : String) =
            TaoCoursePackageFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the PARAM_COURSE constant at the top of the file that
                    // onCreate reads, not the companion key of TaoCourseDescFragment.
                    putParcelable(PARAM_COURSE, course)
                    putString(PACKAGE_ID, package_id)
                }
            }
    }
}
