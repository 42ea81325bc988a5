/*
 * Fills each exam row from one ExamEntity with the exam's name, an optional reason tip, the score,
 * a pass marker, the deadline, the duration, the pass mark and the remaining retakes. The exam's
 * status decides whether the start button is shown enabled, shown disabled or hidden. Tapping the
 * button first requires a non-blank login name and a network check. It then installs a network
 * configuration carrying that name, and only after that opens the exam screen with the entity's id
 * and duration.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.view.View
import android.widget.Toast
import com.ixdalio.examkit.ExamKit
import com.ixdalio.examkit.net.Network
import com.ixdalio.examkit.net.NetworkConfig
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.entities.ExamEntity
import com.ixdalio.planmodulekotlin.utils.NetUtil
import com.ixdalio.planmodulekotlin.utils.ToastUtils
import kotlinx.android.synthetic.main.item_exam_list.view.*
import com.ixdalio.rx.network.Network as RxNetwork

class ExamAdapter(private var examList: ArrayList<ExamEntity>) :
    BaseAdapter<ExamEntity>(examList, null) {
    override fun getLayoutResId(): Int {
        return R.layout.item_exam_list
    }

    override fun onBindViewHolder(holder: BaseAdapter<ExamEntity>.ViewHolder, position: Int) {
        val entity = examList[position]
        with(holder.itemView) {
            exam_name.text = entity.name

            if (entity.reason != null) {
                exam_tip.visibility = View.VISIBLE
                exam_tip.text = context.getString(R.string.exam_tip, entity.reason)
            } else exam_tip.visibility = View.GONE

            score.text = context.getString(R.string.score, entity.score)
            // Any pass_status other than 0 or 1 leaves pass_tip untouched, so a recycled row keeps
            // the visibility set for its previous item.
            when (entity.pass_status) {
                0 -> pass_tip.visibility = View.GONE
                1 -> pass_tip.visibility = View.VISIBLE
            }
            // This reset is always overwritten by the status block below, which sets the button's
            // visibility for every status value.
            to_exam.visibility = View.GONE

            finish_time.text = context.getString(R.string.finish_time, entity.open_till)
            duration.text = context.getString(R.string.duration_exam, entity.duration)

            pass_score.text = context.getString(R.string.pass_score, entity.pass_scores)


            // A value of -1 means there is no limit, so the row shows fixed text instead of a
            // formatted count.
            if (entity.retest_remains == -1)
                residue_exams.text = "不限次数"
            else
                residue_exams.text = context.getString(R.string.remains, entity.retest_remains)

            // For example, status 2 shows a grey button that cannot be tapped, and a status such
            // as 3 hides the button entirely.
            when (entity.status) {
                0, 1 -> {
                    to_exam.visibility = View.VISIBLE
                    to_exam.isEnabled = true
                    to_exam.setBackgroundResource(R.drawable.rectangle_button)
                }
                2 -> {
                    to_exam.visibility = View.VISIBLE
                    to_exam.isEnabled = false
                    to_exam.setBackgroundResource(R.drawable.dark_gray_rectangle)
                }
                else -> {
                    to_exam.visibility = View.GONE
                }
            }

            // The listener is replaced on every bind, so it always uses the entity now bound to
            // this row.
            to_exam.setOnClickListener {
                val loginName = PlanModuleKotlin().getLoginName()
                if (loginName.isBlank()) {
                    ToastUtils.showToast(context, "用户信息为空.")
                    return@setOnClickListener
                }
                if (!NetUtil.isNetworkAvalibleService(context)) {
                    Toast.makeText(context, R.string.exam_online_tips, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The configuration is installed on every tap, before the exam activity is opened,
                // so it carries the login name read just above.
                initExam(loginName)
                ExamKit.openExamActivity(context, entity.id, entity.duration)
            }

        }
    }

    /**
     * This replaces the global Network configuration each time it is called. The login name is
     * captured as a closure value, service creation is delegated to RxNetwork.load, and the base
     * URL is a fixed constant.
     */
    private fun initExam(loginName: String) {
        Network.setNetworkConfig(object : NetworkConfig {

            override val loginName: String get() {
                return loginName
            }

            override fun <T> load(service: Class<T>, url: String): T {
                return RxNetwork.load(service, url)
            }

            override fun getBaseUrl(): String {
                return "https://exam-api.example/"
            }
        })
    }
}
