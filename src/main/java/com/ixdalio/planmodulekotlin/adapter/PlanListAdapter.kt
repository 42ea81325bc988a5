/*
 * Binds plan rows from a list that may be null, showing the cover image, the name, a status badge,
 * the end time, the assessment value, the progress text and a completed tag.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.view.View
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.base.OnRecylerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.jallevo.app.rx.base.image.BaseImage
import kotlinx.android.synthetic.main.item_plan_list.view.*

class PlanListAdapter(
    private val itemEntities: ArrayList<PlanListEntity>?,
    itemListener: OnRecylerViewItemClickLister
) :
    BaseAdapter<PlanListEntity>(itemEntities, itemListener) {
    override fun getLayoutResId(): Int {
        return R.layout.item_plan_list
    }

    override fun onBindViewHolder(holder: BaseAdapter<PlanListEntity>.ViewHolder, position: Int) {
        // If the list is null, get is never called and the row is left unbound.
        val itemEntity: PlanListEntity? = itemEntities?.get(position)
        if (itemEntity != null) with(holder.itemView) {
            itemEntity.image_url?.let {
                BaseImage.showImage(
                    it,
                    imageView
                )
            }
            plan_name.text = itemEntity.name
            // The progress visibility set here is always overridden below, so only
            // plan_finish_progress decides it in the end. Status values other than 0 or 1 leave
            // the badge background unchanged.
            when (itemEntity.status) {
                0 -> {
                    status.setBackgroundResource(R.drawable.to_activate)
                    plan_progress.visibility = View.GONE
                }
                1 -> {
                    status.setBackgroundResource(R.drawable.learning)
                    plan_progress.visibility = View.VISIBLE
                }
            }

            end_time.text = context.getString(R.string.end_time, itemEntity.end_at)
            assess_value.text = context.getString(R.string.assess_value, itemEntity.assess_value)
            // INVISIBLE keeps the label's space in the layout, unlike GONE.
            if (itemEntity.plan_finish_progress == null) {
                plan_progress.visibility = View.INVISIBLE
            } else {
                plan_progress.visibility = View.VISIBLE
                plan_progress.text =
                    context.getString(R.string.plan_progress, itemEntity.plan_finish_progress)
            }

            // The tag shows only for a non-null value other than "0". For example, "1" shows it,
            // while null or "0" hides it.
            completed_tag.visibility =
                if (itemEntity.assess_status == null || itemEntity.assess_status == "0")
                    View.GONE
                else
                    View.VISIBLE
        }
    }

}
