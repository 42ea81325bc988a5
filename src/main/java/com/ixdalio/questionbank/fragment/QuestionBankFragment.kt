/*
 * Shows the question bank home for the current subject: banner, question-type radio buttons and an
 * expandable chapter list. With no saved subject, it first restores a logged-in user's server-side
 * subject, or else shows FirstIntoFragment full screen to pick a category. It then shows
 * SubjectListFragment to pick a subject, in that same container on first entry or in the dropdown
 * under the title later. Both child listeners end in saveSubject, which persists the choice,
 * resets the type, hides the pickers and reloads through showSubject. Results from search, the
 * category screen and chapter exercise arrive in onActivityResult.
 */
package com.ixdalio.questionbank.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.activity.SearchActivity
import com.ixdalio.questionbank.activity.SubjectCategoryActivity
import com.ixdalio.questionbank.adapter.ExpandChapterSection
import com.ixdalio.questionbank.exercise.ChapterExerciseActivity
import com.ixdalio.questionbank.isLogin
import com.ixdalio.questionbank.postSubject
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.toSaveUserSubject
import com.ixdalio.questionbank.userId
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.questionbank.view.CardViewPager
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.ApiSubjectCache
import com.ixdalio.rx.network.questionbank.QuestionType
import com.ixdalio.rx.network.questionbank.SubjectListModel
import com.umeng.analytics.MobclickAgent
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * Tell onActivityResult which screen returned, since each result is handled differently.
 */
private const val REQUEST_CODE_SEARCH = 1
private const val REQUEST_CODE_CATEGORY = 2
private const val REQUEST_CODE_CHAPTER_EXERCISE = 3

/**
 * 题库首页：当前科目的广告、功能入口、题型与章节列表。首次进入（还没有科目）时先选分类、再选科目；
 * 之后可从标题切换同类科目，从“切换”换分类，从搜索直接找科目。
 */
class QuestionBankFragment : Fragment(), FirstIntoFragment.OnFragmentInteractionListener,
    SubjectListFragment.OnFragmentInteractionListener {

    private var hostView: View? = null
    private var preference: PreferenceUtil? = null
    /**
     * Blank means no subject has been chosen yet; containerId and the empty-tap handling branch on
     * this.
     */
    private var subjectId = ""
    private var categoryId = ""
    // 选择科目时所在的分类，选定科目后才保存
    private var pendingCategoryId = ""
    /**
     * Sent with every getSubjectInfo request and with chapter intents; saveSubject resets it to
     * All.
     */
    private var type = QuestionType.All
    // 题型按钮属于哪个科目，换科目后重建
    private var typesOfSubject = ""
    /**
     * Handed to BannerUtils.getAdsData together with the banner view on each showSubject call.
     */
    private val ads = ArrayList<AdModel>()
    /**
     * Lives as long as the fragment, not the view; each load removes and rebuilds all sections.
     */
    private val sectionAdapter = SectionedRecyclerViewAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_bank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostView = view
        preference = PreferenceUtil(view.context)
        // Falls back to "" when nothing is stored, which sends the first-entry path below.
        subjectId = preference?.getSubjectId() ?: ""
        categoryId = preference?.getCategoryId() ?: ""

        view.findViewById<RecyclerView>(R.id.chapter_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = sectionAdapter
            isNestedScrollingEnabled = false
        }
        view.findViewById<SwipeRefreshLayout>(R.id.question_bank_refresh).setOnRefreshListener { showSubject() }
        view.findViewById<TextView>(R.id.question_bank_title).setOnClickListener { toggleSubjectList() }
        view.findViewById<TextView>(R.id.question_bank_switch).setOnClickListener {
            // The current categoryId goes along; the returned choice is handled under
            // REQUEST_CODE_CATEGORY.
            startActivityForResult(SubjectCategoryActivity.forIntent(requireActivity(), categoryId), REQUEST_CODE_CATEGORY)
        }
        view.findViewById<View>(R.id.question_bank_search).setOnClickListener {
            startActivityForResult(Intent(it.context, SearchActivity::class.java), REQUEST_CODE_SEARCH)
        }

        if (subjectId.isBlank()) {
            loadUserSubject()
        } else {
            showSubject()
        }
    }

    override fun onDestroyView() {
        // Destroyed before hostView is cleared, because the lookup needs hostView.
        hostView?.findViewById<CardViewPager>(R.id.question_bank_banner)?.destory()
        hostView = null
        super.onDestroyView()
    }

    /**
     * A logged-in user may have chosen a subject before (on another device); otherwise the
     * categories are shown to choose one.
     */
    private fun loadUserSubject() {
        // With a blank userId there is no account to ask, so the categories are shown at once.
        if (userId().isBlank()) {
            showFirstInto()
            return
        }
        // A blank model id and a failed request both fall back to the category picker; otherwise
        // the subject is cached and saved as if picked.
        ApiQuestionBank.userSubject({ model ->
            if (model.id.isBlank()) {
                showFirstInto()
            } else {
                ApiSubjectCache.userSubject(model)
                saveSubject(model.categoryId, model.id, model.name)
            }
        }, { _, _ -> showFirstInto() })
    }

    private fun showFirstInto() {
        val view = hostView ?: return
        view.findViewById<FrameLayout>(R.id.first_into_container).visibility = View.VISIBLE
        // commitAllowingStateLoss lets a network callback commit even after state was saved, at
        // the cost of losing the transaction on restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.first_into_container, FirstIntoFragment.newInstance().apply {
                setListener(this@QuestionBankFragment)
            })
            .commitAllowingStateLoss()
    }

    /**
     * 选定分类：取该分类的科目供选择（首次进入时在全屏中，否则在标题下）
     */
    override fun onFragmentInteraction(categoryId: String) {
        // pendingCategoryId is set only on success, so a failed fetch leaves the earlier pending
        // category and just shows "message(code)".
        ApiQuestionBank.subjectList(categoryId, { list ->
            pendingCategoryId = categoryId
            showSubjectList(list)
        }, { code, message ->
            Toast.makeText(context, "$message($code)", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * 选定科目；name 与 id 为空表示点了空白处，不换科目
     */
    override fun onFragmentInteraction(name: String, id: String) {
        // A blank id comes from tapping the empty area; before any subject exists the category
        // grid comes back, otherwise the dropdown just closes.
        if (id.isBlank()) {
            if (subjectId.isBlank()) showFirstInto() else hideSubjectList()
            return
        }
        // pendingCategoryId is used because the picked subject may belong to a category chosen
        // through "switch" or first entry, not the saved one.
        saveSubject(pendingCategoryId, id, name)
    }

    /**
     * With subjectId "" the list replaces FirstIntoFragment in the full-screen container; once a
     * subject is saved it goes in the dropdown under the title.
     */
    private fun containerId() = if (subjectId.isBlank()) R.id.first_into_container else R.id.subject_list_container

    private fun showSubjectList(list: List<SubjectListModel>) {
        val view = hostView ?: return
        view.findViewById<FrameLayout>(containerId()).visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .replace(containerId(), SubjectListFragment.newInstance(list, subjectId).apply {
                setListener(this@QuestionBankFragment)
            })
            .commitAllowingStateLoss()
    }

    private fun hideSubjectList() {
        hostView?.findViewById<FrameLayout>(R.id.subject_list_container)?.visibility = View.GONE
    }

    /**
     * The title opens the other subjects of the current category, and closes them again
     */
    private fun toggleSubjectList() {
        val container = hostView?.findViewById<FrameLayout>(R.id.subject_list_container) ?: return
        if (container.visibility == View.VISIBLE) {
            hideSubjectList()
            return
        }
        // The cached list is shown as the current category's subjects. Without a cache it is
        // fetched by categoryId, and with neither the tap does nothing.
        val cached = ApiSubjectCache.subjectList()
        if (cached.isNotEmpty()) {
            pendingCategoryId = categoryId
            showSubjectList(cached)
        } else if (categoryId.isNotBlank()) {
            onFragmentInteraction(categoryId)
        }
    }

    /**
     * The choice is persisted before the fields change, so showSubject reads the new name from
     * preference for the title.
     */
    private fun saveSubject(newCategoryId: String, newSubjectId: String, name: String) {
        preference?.saveCategoryId(newCategoryId)
        preference?.saveSubjectID(newSubjectId)
        preference?.saveSubjectName(name)
        categoryId = newCategoryId
        subjectId = newSubjectId
        // The new subject's first load asks for all types, which matches the first radio button
        // that showTypes checks.
        type = QuestionType.All
        hostView?.findViewById<FrameLayout>(R.id.first_into_container)?.visibility = View.GONE
        hideSubjectList()
        showSubject()
    }

    private fun showSubject() {
        val view = hostView ?: return
        view.findViewById<TextView>(R.id.question_bank_title).text = preference?.getSubjectName()
        BannerUtils.getAdsData(BannerUtils.AdLocation.QbHome, categoryId, subjectId, ads,
            view.findViewById(R.id.question_bank_banner))
        loadSubjectInfo()
    }

    private fun loadSubjectInfo() {
        val refresh = hostView?.findViewById<SwipeRefreshLayout>(R.id.question_bank_refresh) ?: return
        // Both callbacks below clear the spinner; the success path returns early when the view is
        // gone.
        refresh.isRefreshing = true
        ApiQuestionBank.getSubjectInfo(subjectId, type.value, { info ->
            val view = hostView ?: return@getSubjectInfo
            refresh.isRefreshing = false
            // Buttons are rebuilt only when the subject changed. A type change reloads with the
            // same subjectId, so the buttons and their check stay as they are.
            if (typesOfSubject != subjectId) {
                typesOfSubject = subjectId
                showTypes(listOf(QuestionType.All) + info.typeList)
            }
            // A group tap opens the chapter's own id, and a child tap opens the id of the it-th
            // entry in chapter.list.
            sectionAdapter.removeAllSections()
            info.list.forEach { chapter ->
                sectionAdapter.addSection(ExpandChapterSection(chapter, sectionAdapter).apply {
                    groupListener = { openChapter(chapter.id) }
                    childListener = { openChapter(chapter.list[it].id) }
                })
            }
            sectionAdapter.notifyDataSetChanged()
            // The tip text is empty when there are chapters and no_data_tips when there are none.
            showDataOrNot(view.findViewById(R.id.chapter_list), view.findViewById(R.id.no_data_tips),
                info.list.isNotEmpty(), if (info.list.isEmpty()) getString(R.string.no_data_tips) else "")
        }, { _, _ ->
            val view = hostView ?: return@getSubjectInfo
            refresh.isRefreshing = false
            showDataOrNot(view.findViewById(R.id.chapter_list), view.findViewById(R.id.no_data_tips),
                false, getString(R.string.network_tip))
        })
    }

    private fun showTypes(types: List<QuestionType>) {
        val group = hostView?.findViewById<RadioGroup>(R.id.question_type_group) ?: return
        // Detached first because a checked button added to a RadioGroup updates the group's
        // checked id, which would fire a reload for each rebuild.
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        types.forEachIndexed { index, questionType ->
            group.addView(RadioButton(group.context).apply {
                // A RadioGroup tracks its checked child by view id, so each button needs its own.
                id = View.generateViewId()
                text = questionType.description
                tag = questionType
                isChecked = index == 0
            })
        }
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            type = radioGroup.findViewById<RadioButton>(checkedId)?.tag as QuestionType? ?: QuestionType.All
            loadSubjectInfo()
        }
    }

    private fun openChapter(sectionId: String) {
        val activity = activity ?: return
        // The exercise opens only when isLogin returns true; toSaveUserSubject runs first.
        if (isLogin(activity)) {
            toSaveUserSubject(activity)
            startActivityForResult(
                ChapterExerciseActivity.getIntent(activity, subjectId, sectionId, type),
                REQUEST_CODE_CHAPTER_EXERCISE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed screens are ignored for all three requests.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_SEARCH -> {
                val id = data?.getStringExtra("subjectId") ?: ""
                if (id.isNotBlank()) {
                    // Missing categoryId or subjectName extras become "", and are saved as such.
                    saveSubject(data?.getStringExtra("categoryId") ?: "", id, data?.getStringExtra("subjectName") ?: "")
                    postSubject(id)
                }
            }
            // The category screen returns the chosen category under "subjectId"
            REQUEST_CODE_CATEGORY -> {
                val id = data?.getStringExtra("subjectId") ?: ""
                // The id is treated as a category id, so the subject list for that category is
                // fetched and shown.
                if (id.isNotBlank()) onFragmentInteraction(id)
            }
            // Reloads chapters with the current subject and type; the radio buttons stay because
            // the subject is unchanged.
            REQUEST_CODE_CHAPTER_EXERCISE -> loadSubjectInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("题库首页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库首页")
    }
}
