/*
 * Lists the courses of a plan that are not yet selected, with each course's name, image, class
 * hours, an optional price and a required/optional badge. Tapping the add button starts a plan
 * course order through Payment, passing the course, the plan, the activity's login name and the
 * price flag. The same showPrice value controls both the price label and the order's price
 * display.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.view.View
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.UnselectedCourseActivity
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.payment.model.PlanOrderConfiguration
import com.jallevo.app.rx.base.image.BaseImage
import kotlinx.android.synthetic.main.item_unselected_course_list.view.*

class UnselectedCourseAdapter(
    private var planId: String,
    private var planName: String,
    private var showPrice: Boolean,
    var activity: UnselectedCourseActivity,
    private var courses: ArrayList<CourseEntity>?
) :
    BaseAdapter<CourseEntity>(courses, null) {
    override fun getLayoutResId(): Int {
        return R.layout.item_unselected_course_list
    }

    override fun onBindViewHolder(holder: BaseAdapter<CourseEntity>.ViewHolder, position: Int) {
        // A null list or a null entry skips binding this row.
        val entity: CourseEntity? = courses?.get(position)
        if (entity != null) with(holder.itemView) {
            course_name.text = entity.name
            BaseImage.showImage(entity.image_url_s, imageView)

            period.text = "${entity.class_hours}学时"

            if (showPrice) {
                prices.visibility = View.VISIBLE
                prices.text = "￥${entity.class_fee}"
            } else {
                prices.visibility = View.GONE
            }

            // Required courses get one badge drawable, and all other courses get the other.
            course_style.setBackgroundResource(if (entity.is_required) R.drawable.required else R.drawable.optional)

            // The listener is set again on every bind, so it orders the course now bound to this
            // row.
            add_course_btn.setOnClickListener {
                Payment.planCourseOrder(
                    activity, PlanOrderConfiguration().apply {
                        courseId = entity.id
                        courseName = entity.name
                        image = entity.image_url_s
                        // Inside apply, an unqualified planId would refer to the configuration's
                        // own property. The qualifier is needed to read the adapter's value.
                        this.planId = this@UnselectedCourseAdapter.planId
                        this.planName = this@UnselectedCourseAdapter.planName
                        // The login name is read from the activity when the button is tapped, not
                        // when the row is bound.
                        loginName = activity.loginName
                        this.isShowPrice = this@UnselectedCourseAdapter.showPrice
                        // The Alipay option is always enabled, whatever showPrice is.
                        isShowAlipay = true
                    }
                )
            }
        }
    }
}
