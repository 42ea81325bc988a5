package com.ixdalio.rx

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdalio.examkit.ui.ExamActivity
import com.ixdalio.examkit.ui.ExamResultActivity
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.entities.LocalProgressTable
import com.ixdalio.planmodulekotlin.extensions.database
import com.ixdalio.planmodulekotlin.activity.CourseDetailActivity
import com.ixdalio.planmodulekotlin.activity.PlanDetailActivity
import com.ixdalio.planmodulekotlin.activity.PlanListActivity
import com.ixdalio.planmodulekotlin.activity.PlanPlayerActivity
import com.ixdalio.planmodulekotlin.activity.UnselectedCourseActivity
import com.ixdalio.planmodulekotlin.fragment.ExamFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.Token
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.jetbrains.anko.db.insert
import stubserver.PlanModule

/** Jobs 41 to 43: training plans, a plan course with its chapter progress, and a plan exam. */
@RunWith(AppTestRunner::class)
class PlanTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val login = "zhangsan_work"

    @Before
    fun signIn() {
        server.reset()
        RxApplication.setToken(Token().apply { id = "token-plan-test"; expires = 7200; savetime = System.currentTimeMillis() })
        var signedIn = false
        ApiUser.signIn("", login, "123456", object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(model: UserModel.UserInfoModel) {
                UserManager.setUser(context, model)
                signedIn = true
            }

            override fun onFailure(status: Int, message: String) = throw AssertionError(message)
            override fun onError(message: String) = throw AssertionError(message)
        })
        waitFor("the sign-in") { signedIn }
        com.ixdalio.qx.download.Download.init(context) // TODO: RxApplication's part (asked of the lead)
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun click(list: RecyclerView, position: Int, id: Int = View.NO_ID) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
    }

    private fun planDetail(): PlanDetailActivity {
        val plans = Robolectric.buildActivity(PlanListActivity::class.java).setup().get()
        val list = plans.findViewById<RecyclerView>(R.id.recyclerView_plan)
        waitFor("the plans") { list.adapter?.itemCount == 2 }
        click(list, 1)
        val detail = next(plans, PlanDetailActivity::class.java)
        waitFor("the plan") { detail.planInfo != null }
        settle(300)
        return detail
    }

    @Test
    fun plansListDetailAndCoursesToAdd() {
        val detail = planDetail()
        assertEquals("安全生产专项培训", detail.findViewById<TextView>(R.id.plan_title).text.toString())
        assertEquals(2, detail.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        val courses = detail.findViewById<RecyclerView>(R.id.listView)
        waitFor("the selected courses") { courses.adapter?.itemCount == 2 }

        detail.findViewById<View>(R.id.add_course_btn).performClick()
        val unselected = next(detail, UnselectedCourseActivity::class.java)
        val list = unselected.findViewById<RecyclerView>(R.id.listView)
        waitFor("the courses to add") { list.adapter?.itemCount == 3 }
        unselected.findViewById<View>(R.id.category_ll).performClick()
        settle(200)
        unselected.findViewById<View>(R.id.filter_required).performClick()
        waitFor("the required courses") { list.adapter?.itemCount == 1 }
        click(list, 0, R.id.add_course_btn)
        val order = shadowOf(unselected).nextStartedActivityForResult.intent
        assertEquals("BusinessPlanCourse", order.getStringExtra("Business"))
    }

    @Test
    fun chapterProgressIsStoredAndUploaded() {
        // a position kept only on the phone (its upload failed) goes up once the plan list opens
        context.database.use {
            insert(LocalProgressTable.TABLE_NAME, "status" to "incomplete", "location" to 50f, "uploaded" to false,
                "plan_id" to "plan-2", "course_id" to "pc-2", "chapter_id" to "pc-2-1", "login_name" to login)
        }
        val detail = planDetail()
        waitFor("the local progress upload") { PlanModule.current().progress["$login|plan-2|pc-2|pc-2-1"] == 50 }
        val courses = detail.findViewById<RecyclerView>(R.id.listView)
        waitFor("the selected courses") { courses.adapter?.itemCount == 2 }
        click(courses, 0)
        val course = next(detail, CourseDetailActivity::class.java)
        val chapters = course.findViewById<RecyclerView>(R.id.chapter_list)
        waitFor("the chapters") { chapters.adapter?.itemCount == 2 }
        click(chapters, 1)
        waitFor("the player") { shadowOf(course).peekNextStartedActivity() != null }
        val player = shadowOf(course).nextStartedActivity
        assertEquals(PlanPlayerActivity::class.java.name, player.component?.className)
        // the player closes after 75 s: its result is kept locally and uploaded
        shadowOf(course).receiveResult(player, Activity.RESULT_OK, Intent().putExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, 75))
        waitFor("the uploaded progress") { PlanModule.current().progress["$login|plan-2|pc-1|pc-1-2"] == 75 }
    }

    @Test
    fun planExamIsTakenAndScored() {
        val detail = planDetail()
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        settle(300)
        // the exam page's list (the selected course page has one with the same id)
        val exams = detail.supportFragmentManager.fragments.first { it is ExamFragment }.requireView() as RecyclerView
        waitFor("the exams") { exams.adapter?.itemCount == 1 }
        click(exams, 0, R.id.to_exam)
        waitFor("the start prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(200)
        val exam = next(detail, ExamActivity::class.java)
        val question = exam.findViewById<TextView>(com.ixdalio.examkit.R.id.question_count)
        waitFor("the paper") { question.text.isNotEmpty() }
        settle(300)
        val choices = exam.findViewById<RadioGroup>(com.ixdalio.examkit.R.id.question_choice_list)
        (0 until choices.childCount).map { choices.getChildAt(it) as RadioButton }.first { it.tag == "B" }.performClick()
        exam.findViewById<View>(com.ixdalio.examkit.R.id.submit_and_next).performClick()
        waitFor("the answer") { PlanModule.current().papers.firstOrNull()?.answers?.get("q-1") == "B" }
        settle(300)
        exam.findViewById<View>(com.ixdalio.examkit.R.id.answer_card).performClick()
        settle(300)
        exam.findViewById<View>(com.ixdalio.examkit.R.id.submit_and_next).performClick()
        waitFor("the result") { shadowOf(exam).peekNextStartedActivity() != null }
        val result = next(exam, ExamResultActivity::class.java)
        assertTrue(result.findViewById<TextView>(com.ixdalio.examkit.R.id.exam_result_score).text.contains("15"))
    }
}
