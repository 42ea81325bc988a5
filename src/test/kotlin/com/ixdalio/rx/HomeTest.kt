/*
 * Runs the home feed, category, search, module and related-course screens against the server's
 * course data. Before each test the server is reset, the protocol is marked accepted and the last
 * version is stored as 1016, all before any screen opens. Two helpers make lists checkable without
 * a real display. texts() collects every TextView's text depth first, and layout() measures and
 * lays a view out at 1080 by 4000 pixels. That layout makes lists bind rows that would otherwise
 * stay empty. Rows are found by their texts, then clicked, and the started activity is read from
 * the shadow.
 */
package com.ixdalio.rx

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.CourseCategoryActivity
import com.ixdalio.rx.activity.CourseListActivity
import com.ixdalio.rx.activity.CourseModuleListActivity
import com.ixdalio.rx.activity.CourseSearchActivity
import com.ixdalio.rx.activity.GlobalSearchActivity
import com.ixdalio.rx.activity.MagazineActivity
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.RelatedCourseListActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.UserCategoryActivity
import com.ixdalio.rx.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.CourseModule

/** The home feed (its entry cards too), categories and the filtered course list, search, module and related lists. */
@RunWith(AppTestRunner::class)
class HomeTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The reset matters for counters such as the module rounds checked later, which count from
        // zero.
        server.reset()
        PreferenceUtils(context).saveProtocol(true)
        PreferenceUtils(context).saveLastVersion(1016)
    }

    /**
     * Buttons are TextViews, so their labels count; children are visited in order, so a row's
     * texts come out top to bottom.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Exact measure specs force the given size regardless of layout params; the 4000-pixel height
     * leaves room for many rows to bind at once.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }

    @Test
    fun homeFeedShowsTheCatalogueAndOpensACourse() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the home cards") { (list.adapter?.itemCount ?: 0) > 5 }
        // the first module card loads its courses once shown
        waitFor("the module card's courses") { layout(list); list.scrollBy(0, 1); texts(list).contains("低压电工证考前辅导") }
        // cards of Tangram's own cells and of the two virtual view templates (the notice page)
        assertTrue(texts(list).containsAll(listOf("热门推荐", "电工", "换一批", "《家庭用电安全》已上线")))

        // The card is picked by its texts, so its position in the feed does not matter.
        val course = (0 until list.childCount).map { list.getChildAt(it) }
            .first { texts(it).contains("低压电工证考前辅导") }
        course.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(TaoCourseInfoActivity::class.java.name, next.component!!.className)
        // The card opens the course info screen with this course's id.
        assertEquals("course-4", next.getStringExtra("course_id"))

        // "换一批" loads the module card's next courses
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it) == listOf("换一批") }.performClick()
        // The server counted one request for the next batch of module m2.
        waitFor("the next courses of 新课上线") { CourseModule.current().moduleRounds["m2"] == 1 }

        // the entry cards open the interest categories and the magazine
        homeCell(main, "兴趣分类").performClick()
        // next() takes the activity the main screen started, so a wrong entry card fails here.
        next(main, UserCategoryActivity::class.java)
        homeCell(main, "期刊杂志").performClick()
        next(main, MagazineActivity::class.java)
    }

    @Test
    fun categoryLeadsToAFilteredCourseList() {
        val categories = Robolectric.buildActivity(CourseCategoryActivity::class.java).setup().get()
        val main = categories.findViewById<RecyclerView>(R.id.course_category_list)
        val sub = categories.findViewById<RecyclerView>(R.id.course_category_sub_list)
        waitFor("the categories") { (main.adapter?.itemCount ?: 0) == 4 }
        // The whole window is laid out so the sub-category list, which has no rows yet, binds
        // them.
        layout(categories.window.decorView)
        assertEquals(listOf("全部", "低压电工", "高压电工"), texts(sub))
        sub.getChildAt(1).performClick()
        val intent = shadowOf(categories).nextStartedActivity
        // The sub-category's id travels in the intent that opens the course list.
        assertEquals("c1-1", intent.getStringExtra("CategorySubId"))

        // The captured intent is used to build the course list directly.
        val courses = Robolectric.buildActivity(CourseListActivity::class.java, intent).setup().get()
        val list = courses.findViewById<RecyclerView>(R.id.course_lv)
        waitFor("the courses of 低压电工") { (list.adapter?.itemCount ?: 0) == 3 }
        courses.findViewById<View>(R.id.course_filter_price).performClick()
        courses.findViewById<View>(R.id.course_filter_price_charge).performClick()
        // The price filter opens its options; choosing the charged one cuts the three courses to
        // one.
        waitFor("the charged ones") { (list.adapter?.itemCount ?: 0) == 1 }
        layout(list)
        assertTrue(texts(list).contains("低压电工证考前辅导"))
    }

    @Test
    fun searchFindsCoursesAndTopics() {
        val search = Robolectric.buildActivity(CourseSearchActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.global_search_et).setText("电工")
        // The search starts on the editor action, as the keyboard's search key would send it.
        search.findViewById<EditText>(R.id.global_search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<ListView>(R.id.search_course_lv)
        waitFor("the courses found") { (list.adapter?.count ?: 0) >= 5 }

        val global = Robolectric.buildActivity(GlobalSearchActivity::class.java).setup().get()
        global.findViewById<EditText>(R.id.global_search_et).setText("实操")
        global.findViewById<EditText>(R.id.global_search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = global.findViewById<ListView>(R.id.global_search_phlv)
        // Three entries in total, among them a course and a topic; the labels checked next come
        // from the entries' texts.
        waitFor("a course and a topic") { (results.adapter?.count ?: 0) == 3 }
        layout(results)
        assertTrue(texts(results).containsAll(listOf("课程", "帖子")))
    }

    @Test
    fun moduleAndRelatedListsPage() {
        val module = Robolectric.buildActivity(CourseModuleListActivity::class.java,
            Intent().putExtra("ModuleId", "m1").putExtra("ModuleName", "热门推荐")).setup().get()
        val list = module.findViewById<RecyclerView>(R.id.course_lv)
        waitFor("the first page") { (list.adapter?.itemCount ?: 0) == 10 }
        // The toolbar title comes from the payment module's resources, so it is looked up with
        // that R.
        assertEquals("热门推荐", module.findViewById<TextView>(com.ixdalio.rx.payment.R.id.toolbar_title).text.toString())

        // The related list is driven by the course id, category and tag extras; at least four
        // courses come back.
        val related = Robolectric.buildActivity(RelatedCourseListActivity::class.java, Intent()
            .putExtra(RelatedCourseListActivity.COURSE_ID, "course-1")
            .putExtra(RelatedCourseListActivity.COURSE_CATEGORY, "c1-1")
            .putExtra(RelatedCourseListActivity.COURSE_TAG, "电工")).setup().get()
        val lv = related.findViewById<ListView>(R.id.course_lv)
        waitFor("the related courses") { (lv.adapter?.count ?: 0) >= 4 }
    }
}
