/*
 * Walks the training plan screens from MainActivity's plan cell into the second plan's detail and
 * checks the outcome against the stub server's PlanModule. planDetail() is the shared entry for
 * every test. The tests then cover the course list and adding courses, chapter progress and a plan
 * exam. Progress in PlanModule is keyed by login, plan, course and chapter joined with '|', and
 * exam answers are kept per paper and question. One test first writes unuploaded progress into the
 * app's local database. Another overrides the plan info reply to check that the loading state
 * still ends.
 */
package com.ixdalio.rx

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.ixdalio.examkit.ui.ExamActivity
import com.ixdalio.examkit.R as K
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
import com.ixdalio.rx.activity.MainActivity
import java.time.Duration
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

/** Training plans, a plan course with its chapter progress, and a plan exam. */
@RunWith(AppTestRunner::class)
class PlanTest {

    /**
     * A getter, so each use fetches the Robolectric application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val login = "zhangsan_work"

    @Before
    fun signIn() {
        signInAs(login)
    }

    /**
     * With the default NO_ID the row itself is clicked; otherwise the child with that id inside
     * the row is clicked.
     */
    private fun click(list: RecyclerView, position: Int, id: Int = View.NO_ID) {
        val row = row(list, position)
        (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
    }

    /** The second plan, from the home feed's plan card (a training account's). */
    private fun planDetail(loaded: Boolean = true): PlanDetailActivity {
        // With loaded false the detail returns at once so a test can watch its loading state;
        // otherwise it returns only after planInfo is set and a short settle.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        homeCell(main, "培训计划").performClick()
        val plans = next(main, PlanListActivity::class.java)
        val list = plans.findViewById<RecyclerView>(R.id.recyclerView_plan)
        waitFor("the plans") { list.adapter?.itemCount == 2 }
        click(list, 1)
        val detail = next(plans, PlanDetailActivity::class.java)
        if (!loaded) return detail
        waitFor("the plan") { detail.planInfo != null }
        settle(300)
        return detail
    }

    @Test
    fun aPlanAnswerWithoutThePlanTakesTheLoadingAway() {
        // The first plan info request gets a bare ok reply that carries no plan.
        server.first("GET", "learning.example/training/plan_info") { stubserver.StubServer.Reply.ok() }
        val detail = planDetail(loaded = false)
        // The refresh layout must still hide although no plan arrived.
        waitFor("the loading to go") { detail.findViewById<View>(R.id.detail_refresh_data_layout).visibility == View.GONE }
        assertEquals(null, detail.planInfo)
    }

    @Test
    fun plansListDetailAndCoursesToAdd() {
        val detail = planDetail()
        assertEquals("安全生产专项培训", detail.findViewById<TextView>(R.id.plan_title).text.toString())
        // Two pager pages; page 1 is the exam page used by planExamIsTakenAndScored.
        assertEquals(2, detail.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        val courses = detail.findViewById<RecyclerView>(R.id.listView)
        waitFor("the selected courses") { courses.adapter?.itemCount == 2 }

        detail.findViewById<View>(R.id.add_course_btn).performClick()
        val unselected = next(detail, UnselectedCourseActivity::class.java)
        val list = unselected.findViewById<RecyclerView>(R.id.listView)
        // Three courses can be added before any filter is chosen.
        waitFor("the courses to add") { list.adapter?.itemCount == 3 }
        unselected.findViewById<View>(R.id.category_ll).performClick()
        settle(200)
        unselected.findViewById<View>(R.id.filter_required).performClick()
        // Opening the category panel and choosing the required filter narrows the three courses to
        // one.
        waitFor("the required courses") { list.adapter?.itemCount == 1 }
        click(list, 0, R.id.add_course_btn)
        // Adding a course starts an activity for result, and its intent must name
        // BusinessPlanCourse as the business.
        val order = shadowOf(unselected).nextStartedActivityForResult.intent
        assertEquals("BusinessPlanCourse", order.getStringExtra("Business"))
    }

    @Test
    fun chapterProgressIsStoredAndUploaded() {
        // a position kept only on the phone (its upload failed) goes up once the plan list opens
        context.database.use {
            // Location 50f with uploaded false; the server should later hold 50 under
            // login|plan-2|pc-2|pc-2-1.
            insert(LocalProgressTable.TABLE_NAME, "status" to "incomplete", "location" to 50f, "uploaded" to false,
                "plan_id" to "plan-2", "course_id" to "pc-2", "chapter_id" to "pc-2-1", "login_name" to login)
        }
        val detail = planDetail()
        // Only opening the plan list and detail happens in between, so that is what sends the
        // stored row.
        waitFor("the local progress upload") { PlanModule.current().progress["$login|plan-2|pc-2|pc-2-1"] == 50 }
        val courses = detail.findViewById<RecyclerView>(R.id.listView)
        waitFor("the selected courses") { courses.adapter?.itemCount == 2 }
        // Row 0 is course pc-1 and chapter row 1 is pc-1-2, as the later progress key shows.
        click(courses, 0)
        val course = next(detail, CourseDetailActivity::class.java)
        val chapters = course.findViewById<RecyclerView>(R.id.chapter_list)
        waitFor("the chapters") { chapters.adapter?.itemCount == 2 }
        click(chapters, 1)
        waitFor("the player") { shadowOf(course).peekNextStartedActivity() != null }
        val player = shadowOf(course).nextStartedActivity
        // The chapter click starts PlanPlayerActivity; the test then builds that activity itself
        // from the recorded intent.
        assertEquals(PlanPlayerActivity::class.java.name, player.component?.className)
        // 20 s of the chapter play by the player stand-in's clock; leaving uploads the position
        val play = Robolectric.buildActivity(PlanPlayerActivity::class.java, player).setup()
        // Advances the main looper one second at a time for twenty seconds, so callbacks due
        // within each second run.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        play.pause().stop()
        val key = "$login|plan-2|pc-1|pc-1-2"
        // Only a lower bound of 15 is checked, and the exact value is then kept as played.
        waitFor("the player's upload") { (PlanModule.current().progress[key] ?: 0) >= 15 }
        val played = PlanModule.current().progress[key]!!
        // its result is kept on the phone and uploaded by the chapter list
        play.get().finish()
        // Removing the server's entry means any later value can only come from the chapter list
        // handling the player's result.
        PlanModule.current().progress.remove(key)
        // Hands the player's result intent back to the course screen by hand with RESULT_OK.
        shadowOf(course).receiveResult(player, Activity.RESULT_OK, shadowOf(play.get()).resultIntent)
        // The chapter list must upload the same position the player had sent.
        waitFor("the uploaded progress") { PlanModule.current().progress[key] == played }
    }

    @Test
    fun planExamIsTakenAndScored() {
        val detail = planDetail()
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        settle(300)
        // the exam page's list (the selected course page has one with the same id)
        val exams = detail.supportFragmentManager.fragments.first { it is ExamFragment }.requireView() as RecyclerView
        // One exam; its to_exam button first asks for confirmation in an AlertDialog whose
        // positive button starts ExamActivity.
        waitFor("the exams") { exams.adapter?.itemCount == 1 }
        click(exams, 0, R.id.to_exam)
        waitFor("the start prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(200)
        val exam = next(detail, ExamActivity::class.java)
        val question = exam.findViewById<TextView>(K.id.question_count)
        // Text in the question counter shows that the paper has loaded.
        waitFor("the paper") { question.text.isNotEmpty() }
        // Returns the fragment view tagged with the question id once it is shown, measured and
        // laid out at 1080 by 1920 so its children can be found and clicked.
        fun page(id: String): View {
            waitFor("question $id") { exam.supportFragmentManager.findFragmentByTag(id)?.view?.isShown == true }
            return exam.supportFragmentManager.findFragmentByTag(id)!!.requireView().also {
                it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                it.layout(0, 0, 1080, 1920)
            }
        }
        // Clicks the choice button whose tag equals each code; first throws if no button carries a
        // code.
        fun choose(id: String, vararg codes: String) {
            val group = page(id).findViewById<ViewGroup>(K.id.question_choice_list)
            val buttons = (0 until group.childCount).map { group.getChildAt(it) as CompoundButton }
            codes.forEach { code -> buttons.first { it.tag == code }.performClick() }
        }
        fun saveAndNext() = exam.findViewById<View>(K.id.submit_and_next).performClick()
        // one question of each kind, in paper order; the second single choice and the line pair stay unanswered
        choose("q-1", "B"); saveAndNext()
        // q-2 and q-6 are only visited, so five of the seven questions get answers.
        page("q-2"); saveAndNext()
        choose("q-3", "A", "B", "D"); saveAndNext()
        choose("q-4", "1"); saveAndNext()
        val blanks = page("q-5").findViewById<RecyclerView>(K.id.question_choice_list)
        listOf("窒息", "抑制").forEachIndexed { i, text ->
            blanks.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextInputLayout>(K.id.item_input).editText!!.setText(text)
        }
        saveAndNext()
        page("q-6"); saveAndNext()
        page("q-7").findViewById<TextInputLayout>(K.id.qa_input_answer).editText!!.setText("立即报告")
        saveAndNext()
        waitFor("the answers") { PlanModule.current().papers.firstOrNull()?.answers?.size == 5 }
        // A multiple choice answer joins its codes in click order, giving ABD.
        assertEquals("ABD", PlanModule.current().papers[0].answers["q-3"])
        // A fill-in answer joins its entries with ##.
        assertEquals("窒息##抑制", PlanModule.current().papers[0].answers["q-5"])
        // the last save shows the answer card, whose button hands the paper in
        waitFor("the answer card") { exam.findViewById<TextView>(K.id.submit_and_next).text == exam.getString(K.string.exam_label_submit_paper) }
        // This press hands the paper in instead of moving to a question.
        saveAndNext()
        waitFor("the result") { shadowOf(exam).peekNextStartedActivity() != null }
        val result = next(exam, ExamResultActivity::class.java)
        // The result screen shows 62.5 for the answers given above.
        assertEquals("本次考试得分：62.5", result.findViewById<TextView>(K.id.exam_result_score).text.toString())
    }
}
