/*
 * Shows each course as a row with its name, image, class hours, a required or optional badge and a
 * study progress label, bound from a nullable list given at construction.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.base.OnRecylerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.jallevo.app.rx.base.image.BaseImage

class CourseSelectedAdapter(
    private val courses: ArrayList<CourseEntity>?,
    listener: OnRecylerViewItemClickLister
) :
    BaseAdapter<CourseEntity>(courses, listener) {

    override fun getLayoutResId(): Int {
        return R.layout.item_selected_course_list
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list or a null entry leaves the row unbound.
        val course: CourseEntity? = courses?.get(position)

        if (course != null) {

            val itemView: View = holder.itemView

            itemView.findViewById<TextView>(R.id.course_name).text = course.name
            // The image is loaded only when image_url_s is non-null.
            course.image_url_s?.let {
                BaseImage.showImage(it, itemView.findViewById<ImageView>(R.id.imageView))
            }
            // The class_hour string is formatted with class_hours as its argument.
            itemView.findViewById<TextView>(R.id.period).text =
                itemView.context.getString(R.string.class_hour, course.class_hours)
            // is_required picks the badge drawable: required when true, optional otherwise.
            if (course.is_required) {
                itemView.findViewById<ImageView>(R.id.course_style)
                    .setBackgroundResource(R.drawable.required)
            } else {
                itemView.findViewById<ImageView>(R.id.course_style)
                    .setBackgroundResource(R.drawable.optional)
            }
            val study_progress = course.study_progress
            // Exact equality chooses the label: 0.0 shows not learned in gray and 100.0 shows done
            // in dark red. Any other value, such as 42.5, is passed to did_learned as its format
            // argument.
            if (study_progress == 0.0) {
                itemView.findViewById<TextView>(R.id.progress)
                    .setBackgroundResource(R.drawable.dark_gray_rectangle)
                itemView.findViewById<TextView>(R.id.progress).text =
                    itemView.context.getString(R.string.not_learn)
            } else if (study_progress == 100.0) {
                itemView.findViewById<TextView>(R.id.progress)
                    .setBackgroundResource(R.drawable.dark_red_rectangle)
                itemView.findViewById<TextView>(R.id.progress).text =
                    itemView.context.getString(R.string.done)
            } else {
                itemView.findViewById<TextView>(R.id.progress)
                    .setBackgroundResource(R.drawable.rectangle_button)
                itemView.findViewById<TextView>(R.id.progress).text =
                    itemView.context.getString(R.string.did_learned, course.study_progress)
            }
        }

    }
}
