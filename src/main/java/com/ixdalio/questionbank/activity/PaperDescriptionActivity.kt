/*
 * Shows a paper's name, question count and duration from the intent extras, and its button
 * launches the exam for that paper under the subject id passed in, then closes this screen.
 */
package com.ixdalio.questionbank.activity

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.ExamExerciseActivity
import com.ixdalio.rx.network.questionbank.PaperListModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_paper_description.*

class PaperDescriptionActivity : BaseActivity() {
    private var subjectId = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_description
    }

    override fun init() {
        subjectId = intent.getStringExtra("subjectId") ?: ""
        // A missing extra falls back to a default PaperListModel, so the fields below are read
        // without null checks.
        val description = intent.getSerializableExtra("description") as PaperListModel? ?: PaperListModel()
        paper_name.text = description.name
        total.text = getString(R.string.total_tip, description.count)
        duration.text = getString(R.string.duration_tip, description.duration)
        submit_btn.setOnClickListener {
            ExamExerciseActivity.startExamExercise(this, subjectId, description.id, description.name)
            // Finishing here means Back from the exam does not return to this description.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("题库试题说明页面")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库试题说明页面")
    }
}
