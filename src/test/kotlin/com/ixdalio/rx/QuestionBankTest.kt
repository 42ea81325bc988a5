/*
 * Checks the question bank module both through small units and through its screens, against the
 * stub server's QuestionBankModule. The unit tests cover ExerciseData paging and numbering, the
 * QuestionSourceAdapter JSON round trip, MultipleAnswerView restoring an answer and
 * SubjectCategoryAdapter rebinding a row. The screen tests start at MainActivity's
 * QuestionBankFragment to pick a subject, or build activities straight from intents. They then
 * check what the module recorded: user subjects, wrong answers, exam records, favourites and
 * feedback. signIn sets useWeb to false before each test, and only the web test turns it on.
 */
package com.ixdalio.rx

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.activity.*
import com.ixdalio.questionbank.exercise.*
import com.ixdalio.questionbank.fragment.QuestionBankFragment
import com.ixdalio.rx.activity.MainActivity
import android.widget.FrameLayout
import com.ixdalio.questionbank.adapter.SubjectCategoryAdapter
import com.ixdalio.questionbank.exercise.widget.MultipleAnswerView
import com.ixdalio.rx.network.questionbank.CategoryListModel
import com.ixdalio.rx.network.questionbank.ChoiceModel
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.PaperListModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionSource
import com.ixdalio.rx.network.questionbank.QuestionSourceAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.QuestionBankModule

@RunWith(AppTestRunner::class)
/** The question bank from the main screen's tab, against the server stand-in. */
class QuestionBankTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        signInAs("13800138000")
        // useWeb false gives native choice views, which the chapter and exam steps click by child
        // index.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useWeb", false).commit()
    }

    /**
     * Only shown, non-blank TextView texts count, so a screen passes the emptiness check only with
     * visible content.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown && v.text.isNotBlank()) listOf(v.text.toString()) else listOf()
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun aPaperLoadsPageByPageAndPicksQuestionsByNumber() {
        // One page of a 150-question paper holding questions numbered from offset+1; page(100, 50)
        // holds q101 to q150.
        fun page(offset: Int, size: Int) = PaperInfoModel(_totalSize = 150, _pageOffset = offset,
            _list = List(size) { QuestionModel(questionId = "q${offset + it + 1}") })
        val paper = ExerciseData()
        paper.parsePaperInfoModel(page(0, 100))
        paper.parseNextPaperInfoModel(page(100, 50))
        // Index 100 is the 101st question, q101, from the appended second page.
        assertEquals("q101", paper.getQuestion(100).questionId)
        // 100 plus 50 questions reach the total of 150, so no next page is valid.
        assertFalse(paper.nextPage.isValid)
        // a paper opened at question 51: the window does not start at the first question
        val resumed = ExerciseData()
        // This window starts at offset 50 and holds q51 to q150, so question number 60 sits at
        // index 9 within it.
        resumed.parsePaperInfoModel(page(50, 100))
        resumed.setCurrentQuestionByNumber(60)
        assertEquals("q60", resumed.currentQuestion.questionId)
    }

    @Test
    fun wrongJudgementSourcesSurviveTheWire() {
        val adapter = QuestionSourceAdapter()
        for (source in listOf(QuestionSource.WrongJudgement, QuestionSource.WrongWeekJudgemnt)) {
            // Each source must serialize and parse back to the same value.
            assertEquals(source, adapter.fromJson(adapter.toJson(source)))
        }
    }

    @Test
    fun aRestoredMultipleChoiceAnswerKeepsItsChoicesWhenOneIsAdded() {
        val view = MultipleAnswerView(context)
        view.setChoiceList(listOf("A", "B", "C").map { ChoiceModel(code = it, content = "选项$it") })
        // The saved answer A is shown before the listener is set, so only the later click reports.
        view.showUserAnswer("A")
        var answer = ""
        view.onAnswerDone = { answer = it }
        // Child 2 is choice C; the restored A must stay selected, so the answer becomes AC.
        view.getChildAt(2).performClick()
        assertEquals("AC", answer)
    }

    @Test
    fun aHeadingRowReusedForAHeadingWithChildrenIsNoLongerClickable() {
        val categories = listOf(
            CategoryListModel(id = "m1", name = "电工").apply { isMiddleSub = true },
            CategoryListModel(id = "m2", name = "焊工").apply { isMiddleSub = true; hasThirdSub = true })
        val clicked = mutableListOf<Int>()
        // The lambda's receiver is the clicked position, which it records.
        val adapter = SubjectCategoryAdapter(categories, "") { clicked.add(this) }
        val holder = adapter.createViewHolder(FrameLayout(context), SubjectCategoryAdapter.VIEW_TYPE_ITEM_MIDDLE)
        adapter.bindViewHolder(holder, 0)
        // One holder is bound first to the plain heading and then to the one with children, so the
        // click after the second bind must reach no callback.
        adapter.bindViewHolder(holder, 1)
        holder.itemView.performClick()
        assertEquals(emptyList<Int>(), clicked)
    }

    @Test
    fun subjectChapterExerciseExamAndReports() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val qb = main.supportFragmentManager.fragments.first { it is QuestionBankFragment }
        val root = qb.requireView()
        waitFor("categories") { (root.findViewById<RecyclerView>(R.id.first_into_category_list_view)?.adapter?.itemCount ?: 0) == 4 }
        val cats = root.findViewById<RecyclerView>(R.id.first_into_category_list_view)
        // Measuring and laying out at 1000 by 2000 creates view holders, which
        // findViewHolderForAdapterPosition needs.
        cats.measure(0, 0); cats.layout(0, 0, 1000, 2000)
        // Category 1 leads to two subjects; choosing subject 0 makes the module store s1 as a user
        // subject.
        cats.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor("subjects") { (root.findViewById<RecyclerView>(R.id.subject_lv)?.adapter?.itemCount ?: 0) == 2 }
        val subjects = root.findViewById<RecyclerView>(R.id.subject_lv)
        subjects.measure(0, 0); subjects.layout(0, 0, 1000, 2000)
        subjects.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("chapters") { (root.findViewById<RecyclerView>(R.id.chapter_list).adapter?.itemCount ?: 0) == 2 }
        waitFor("the banner of ad slot 45") { root.findViewById<View>(R.id.question_bank_banner).visibility == View.VISIBLE }
        settle(500)
        waitFor("saved subject") { QuestionBankModule.current().userSubjects.values.contains("s1") }

        // chapter exercise, native views
        val exc = Robolectric.buildActivity(ChapterExerciseActivity::class.java,
            ChapterExerciseActivity.getIntent(main, "s1", "ch1")).setup()
        val ex = exc.get()
        // Chapter ch1 of s1 has four questions in the exercise pager.
        waitFor("questions") { (ex.findViewById<ViewPager2>(R.id.exercise_pager).adapter?.itemCount ?: 0) == 4 }
        settle(500)
        val choices = ex.findViewById<View>(R.id.view_answer_frame) as android.view.ViewGroup
        ((choices.getChildAt(0) as android.view.ViewGroup).getChildAt(1)).performClick() // B: wrong
        settle(300)
        // Pausing the exercise sends the answer, which puts q1 among the module's wrong answers.
        exc.pause()
        waitFor("answer saved") { QuestionBankModule.current().wrong.values.any { it.containsKey("q1") } }
        // The same answer is sent twice; the evaluation below must still count q1 once.
        exc.resume().pause() // sends the answer again

        // exam
        val exam = Robolectric.buildActivity(ExamExerciseActivity::class.java,
            Intent(context, ExamExerciseActivity::class.java).putExtra("subjectId", "s1").putExtra("examId", "p2")).setup().get()
        // Exam p2 of s1 also has four questions.
        waitFor("exam") { (exam.findViewById<ViewPager2>(R.id.exercise_pager).adapter?.itemCount ?: 0) == 4 }
        settle(500)
        val c2 = exam.findViewById<View>(R.id.view_answer_frame) as android.view.ViewGroup
        ((c2.getChildAt(0) as android.view.ViewGroup).getChildAt(1)).performClick() // q5 B right
        // Submitting asks for confirmation, and the dialog's positive button hands the paper in.
        exam.findViewById<View>(R.id.exercise_submit_paper).performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive_button).performClick()
        // Starting PaperReportActivity marks the submission as done.
        waitFor("report") { shadowOf(exam).nextStartedActivity?.component?.className == PaperReportActivity::class.java.name }
        val rec = QuestionBankModule.current().records.values.first()
        assertTrue(rec.end > 0)
        // Only q5 was answered, and correctly, so the record scores 2.0.
        assertEquals("one right answer of 2 points", 2.0, rec.score, 0.0)
        val report = Robolectric.buildActivity(PaperReportActivity::class.java,
            Intent(context, PaperReportActivity::class.java).putExtra("recordId", rec.id).putExtra("subjectId", "s1")).setup().get()
        // The report screen for this record and subject must list more than one row.
        waitFor("report list") { (report.findViewById<RecyclerView>(R.id.paper_report_list_view).adapter?.itemCount ?: 0) > 1 }
        settle(300)

        // each question counts once: q1 wrong (sent twice), q5 right
        val evaluation = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        val count = evaluation.findViewById<TextView>(R.id.answer_count)
        // The count reads 0 until the evaluation has loaded.
        waitFor("the evaluation") { count.text != "0" }
        // Two questions, q1 wrong and q5 right, give a count of 2 and a 50% right rate.
        assertEquals("2 50%", count.text.toString() + " " + evaluation.findViewById<TextView>(R.id.right_rate).text)
        for (cls in listOf(ExamHistoryActivity::class.java, WrongListActivity::class.java,
                FavorListActivity::class.java, PaperListActivity::class.java)) {
            // Each list screen gets type 009004 and must show some visible text after settling;
            // the class name labels any failure.
            val a = Robolectric.buildActivity(cls, Intent(context, cls).putExtra("type", "009004")).setup().resume().get()
            settle(1500)
            assertTrue(cls.simpleName, texts(a.window.decorView).isNotEmpty())
        }
        // Search, feedback and description screens are only built and settled here; only the
        // analysis screen's four pages are checked.
        val s = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        settle(800)
        val f = Robolectric.buildActivity(FeedbackActivity::class.java,
            Intent(context, FeedbackActivity::class.java).putExtra("subjectId", "s1").putExtra("questionId", "q1")).setup().get()
        settle(800)
        val d = Robolectric.buildActivity(PaperDescriptionActivity::class.java,
            Intent(context, PaperDescriptionActivity::class.java).putExtra("subjectId", "s1").putExtra("description", PaperListModel(id = "p1", name = "真题", count = "5", duration = "30"))).setup().get()
        val an = Robolectric.buildActivity(ExamAnalyzeExerciseActivity::class.java,
            Intent(context, ExamAnalyzeExerciseActivity::class.java).putExtra("subjectId", "s1").putExtra("recordId", rec.id)).setup().get()
        waitFor("analysis") { (an.findViewById<ViewPager2>(R.id.exercise_pager).adapter?.itemCount ?: 0) == 4 }
        settle(300)
    }

    @Test
    fun searchAndFeedback() {
        // search and pick a subject
        val s = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        s.findViewById<android.widget.EditText>(R.id.edit_search).setText("经济")
        s.findViewById<android.widget.EditText>(R.id.edit_search).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        // The search action runs the query, and a visible text must contain the found subject's
        // name.
        waitFor("the subject found") { texts(s.window.decorView).any { it.contains("经济法基础") } }
        // feedback
        val f = Robolectric.buildActivity(FeedbackActivity::class.java,
            Intent(context, FeedbackActivity::class.java).putExtra("subjectId", "s1").putExtra("questionId", "q1")).setup().get()
        val types = f.findViewById<RecyclerView>(R.id.feedback_type_list_view)
        waitFor("types") { (types.adapter?.itemCount ?: 0) == 4 }
        types.measure(0, 0); types.layout(0, 0, 1000, 1000)
        // Laying out the four types allows type 1 to be clicked before the content is filled in.
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        f.findViewById<android.widget.EditText>(R.id.feedback_content).setText("答案应为A")
        f.findViewById<View>(R.id.submit_btn).performClick()
        // Submitting stores exactly one feedback in the module.
        waitFor("feedback") { QuestionBankModule.current().feedbacks.size == 1 }
    }
    @Test
    fun favouriteQuestions() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ex = Robolectric.buildActivity(ChapterExerciseActivity::class.java,
            ChapterExerciseActivity.getIntent(main, "s1", "ch2-1")).setup().get()
        // Chapter ch2-1 has two questions, and the shown one is q5.
        waitFor("questions") { (ex.findViewById<ViewPager2>(R.id.exercise_pager).adapter?.itemCount ?: 0) == 2 }
        settle(300)
        val menu = ex.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        // The collect menu action favours the current question, and its title switches to the
        // cancel-favourite label.
        menu.performIdentifierAction(R.id.menu_collect, 0)
        waitFor("favour") { QuestionBankModule.current().favors.values.any { it.containsKey("q5") } }
        waitFor("title") { menu.findItem(R.id.menu_collect).title == "取消收藏" }

        // The subject id is saved before the favourites list opens.
        com.ixdalio.questionbank.utils.PreferenceUtil(context).saveSubjectID("s1")
        val fav = Robolectric.buildActivity(FavorListActivity::class.java).setup().resume().get()
        waitFor("favourite chapters") { (fav.findViewById<RecyclerView>(R.id.expand_recycler_list_view).adapter?.itemCount ?: 0) > 0 }
        // One favourite question is counted.
        assertEquals("1", fav.findViewById<TextView>(R.id.count_tv).text.toString())
        val list = fav.findViewById<RecyclerView>(R.id.expand_recycler_list_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // the chapter opens its sections
        val adapter = list.adapter!!
        assertEquals("the chapter and its section", 2, adapter.itemCount)
        // A holder for row 1 is created and bound by hand, and the section row it shows is
        // clicked.
        adapter.createViewHolder(list, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }.itemView.performClick()
        // The section click starts CollectExerciseActivity, which is then built from that intent.
        val open = shadowOf(fav).nextStartedActivity
        assertEquals(CollectExerciseActivity::class.java.name, open.component!!.className)
        val col = Robolectric.buildActivity(CollectExerciseActivity::class.java, open).setup().get()
        waitFor("favourite questions") { (col.findViewById<ViewPager2>(R.id.exercise_pager).adapter?.itemCount ?: 0) == 1 }
        settle(300)
        col.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_collect, 0)
        // Collecting again on the favourite screen removes q5 from every favourites map.
        waitFor("unfavour") { QuestionBankModule.current().favors.values.none { it.containsKey("q5") } }
    }

    @Test
    fun webQuestionFollowsTheViewSettings() {
        // Turns web questions on for this test only, after signIn set them off.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useWeb", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ex = Robolectric.buildActivity(ChapterExerciseActivity::class.java,
            ChapterExerciseActivity.getIntent(main, "s1", "ch2-1")).setup().get()
        waitFor("questions") { (ex.findViewById<ViewPager2>(R.id.exercise_pager).adapter?.itemCount ?: 0) == 2 }
        settle(300)
        val page = shadowOf(ex.findViewById<android.webkit.WebView>(R.id.question_web))
        // The first page loaded into the WebView uses the 14px font size.
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("font-size:14px"))
        ex.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_setting, 0)
        settle(300)
        // The settings menu action shows this dialog fragment under its class name tag.
        val settings = ex.supportFragmentManager.findFragmentByTag("ExerciseViewSettingDialogFragment")!!.requireView()
        settings.findViewById<View>(R.id.dialog_size_big).performClick()
        settings.findViewById<View>(R.id.dialog_display_night).performClick()
        settle(300)
        val html = page.lastLoadDataWithBaseURL.data
        // Choosing the big size and the night display reloads the page with 18px text and a #222
        // background.
        assertTrue(html, html.contains("font-size:18px") && html.contains("background:#222"))
    }
}
