/*
 * Loads the favorited questions for the stored subject and shows them as expandable chapter
 * sections, with counts per question type and a row of type filter buttons. init reads the subject
 * id, builds the sectioned adapter and wires pull-to-refresh, and it must run before
 * getFavorListData, which uses that adapter and those views. onResume, pull-to-refresh and each
 * filter button all call getFavorListData with the shared selectedQuestionType. The success
 * callback then rebuilds the counts, buttons and sections from the response, and tapping a chapter
 * or child item opens the collected-exercise screen for its id.
 */
package com.ixdalio.questionbank.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adapter.ExpandChapterSection
import com.ixdalio.questionbank.exercise.CollectExerciseActivity
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionType
import com.ixdalio.rx.network.questionbank.SectionModel
import com.umeng.analytics.MobclickAgent

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import kotlinx.android.synthetic.main.activity_favor_list.*

class FavorListActivity : BaseActivity(){

    // Empty until init reads it from PreferenceUtil; every request and exercise launch uses this
    // value.
    private var subjectId = ""

    override fun getLayoutResId() : Int {
        return R.layout.activity_favor_list
    }

    override fun init(){
        subjectId = PreferenceUtil(this).getSubjectId()
        sectionAdapter = SectionedRecyclerViewAdapter()

        refresh_layout.setOnRefreshListener {
            getFavorListData(subjectId,selectedQuestionType)
        }

        val layoutManager =  LinearLayoutManager(this)
        expand_recycler_list_view.layoutManager = layoutManager
        expand_recycler_list_view.adapter = sectionAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        expand_recycler_list_view.isNestedScrollingEnabled = false
    }

    public var sectionAdapter: SectionedRecyclerViewAdapter? = null

    // Starts as All and changes only when a filter button is tapped; onResume and refresh reuse
    // it, so the chosen filter survives returning to this screen.
    public var selectedQuestionType = QuestionType.All

    // subjectType is sent to the API by its value and is also handed to the exercise screen when
    // an item is opened.
    fun getFavorListData(subjectId:String,subjectType:QuestionType){

        // The spinner is cleared again in both the success and the failure callback.
        refresh_layout.isRefreshing = true

         ApiQuestionBank.getFavorList(subjectId,subjectType.value,{

             showDataOrNot(root_view,no_data_tips,true,"")

             refresh_layout.isRefreshing = false

             if(it.countList.isNotEmpty()){
                 view_line.visibility = View.VISIBLE
                 type_layout.visibility = View.VISIBLE
                 view_line2.visibility = View.VISIBLE
                 val title = ArrayList<QuestionType>()
                 // total sums every count entry, so counts 3, 5 and 2 show 10 in count_tv; types
                 // other than the four handled below still add to the total but set no text of
                 // their own.
                 var total = 0
                 for (item in it.countList){
                     total += item.count
                     title.add(item.type)
                     when(item.type){
                         QuestionType.Single -> single_count_tv.text = getString(R.string.single_count,item.count)
                         QuestionType.Multiple -> multiply_count_tv.text = getString(R.string.multiply_count,item.count)
                         QuestionType.Subjective -> subject_count_tv.text = getString(R.string.subject_count,item.count)
                         QuestionType.Judgment -> judge_count_tv.text = getString(R.string.judge_count,item.count)
                         else -> {}
                     }
                 }
                 count_tv.text = total.toString()

                 // The first tab always shows every question type
                 title.add(0,QuestionType.All)
                 // Titles map to buttons by position: counts for Single and Judgment give titles
                 // All, Single, Judgment, so text_all, text_View1 and text_View2 are shown and
                 // tagged, while the other buttons keep their earlier state.
                 val buttonList = arrayListOf(text_all,text_View1,text_View2,text_View3,text_View4)
                 for((index,item) in title.withIndex()){
                     val button =  buttonList[index]
                     button.text = item.description
                     button.tag = item
                     button.visibility = View.VISIBLE
                     // A tap unchecks all five buttons, checks this one, stores its type and
                     // reloads, which sets these listeners again from the new response.
                     button.setOnClickListener {
                         for(item2 in buttonList){
                             item2.isChecked = false
                         }

                         button.isChecked = true
                         selectedQuestionType = item

                         getFavorListData(subjectId,selectedQuestionType)
                     }
                 }
             }
             else{

                 // With no counts, the totals reset to zero and the type row is hidden; INVISIBLE
                 // keeps its space, while GONE removes the lines entirely.
                 count_tv.text = "0"
                 single_count_tv.text =  getString(R.string.single_count,0)
                 multiply_count_tv.text =  getString(R.string.multiply_count,0)
                 subject_count_tv.text =  getString(R.string.subject_count,0)
                 judge_count_tv.text =  getString(R.string.judge_count,0)

                 view_line.visibility = View.GONE
                 type_layout.visibility = View.INVISIBLE
                 view_line2.visibility = View.GONE
             }

             // Old sections are cleared before the new list is added, so repeated loads don't
             // stack duplicate chapters.
             sectionAdapter?.removeAllSections()
             sectionAdapter?.notifyDataSetChanged()
             if(it.list.isNotEmpty()){
                 showDataOrNot(nested_scroll_view,no_data_tips,true,"")
                 var index = 0
                 while(index < it.list.size){
                     val model = it.list[index]
                     sectionAdapter?.addSection(ExpandChapterSection(model,sectionAdapter).apply {
                         groupListener = {
                             CollectExerciseActivity.startCollectExercise(this@FavorListActivity,subjectId,model.id,subjectType)
                         }
                         // it is the child position within model.list, and that element is cast to
                         // SectionModel to read its id.
                         childListener = {
                             val bean = model.list[it] as SectionModel
                             CollectExerciseActivity.startCollectExercise(this@FavorListActivity,subjectId,bean.id,subjectType)
                         }
                     })
                     index++
                 }
                 sectionAdapter?.notifyDataSetChanged()
             }
             else{
                 sectionAdapter?.removeAllSections()
                 sectionAdapter?.notifyDataSetChanged()
                 showDataOrNot(nested_scroll_view,no_data_tips,false,getString(R.string.no_data_tips))
             }

         },{_,_ ->
             refresh_layout.isRefreshing = false
             // On failure the network tip is shown, and the existing sections and counts stay as
             // they were.
             showDataOrNot(root_view,no_data_tips,false,getString(R.string.network_tip))
         })
    }

    override fun onResume() {
        super.onResume()
        getFavorListData(subjectId,selectedQuestionType)
        // Start and end are reported under the same page name, so the two events pair up.
        MobclickAgent.onPageStart("题库试题收藏列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库试题收藏列表")
    }

}
