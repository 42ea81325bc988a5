/*
 * Holds function hooks that the host app reassigns to supply user identity, login checks, ad
 * clicks and the Application, plus shared helpers. toSaveUserSubject reads the stored subject and
 * last user and, if no last user is stored, posts the subject through postSubject and then stores
 * the current userId.
 */
package com.ixdalio.questionbank

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.CategoryListModel

/**
 * Until reassigned, these hooks return blank ids, false and null, and ignore ad clicks.
 */
var userId: () -> String = { "" }
var userNickName: () -> String = { "" }
var userAvatar: () -> String = { "" }
var isLogin: (Activity) -> Boolean = { false }
var adClick: (AdModel, Activity) -> Unit = { _, _ -> }

/**
 * 获取Application的方法，默认返回null
 */
var appApplication: () -> Application? = { null }

fun toSaveUserSubject(context: Context?) {
    val sharedPreferences = PreferenceUtil(context)
    val finalSubjectId = sharedPreferences.getSubjectId()
    val lastUserId = sharedPreferences.getLastUser()
    if (lastUserId.isBlank()) {
        postSubject(finalSubjectId)
        sharedPreferences.saveLastUser(userId())
    }
}

fun postSubject(mSubjectId: String) {
    // With a blank userId nothing is sent; a failure is only logged.
    if (userId().isNotBlank()) {
        ApiQuestionBank.saveUserSubject(mSubjectId, {
            Log.d("saveSubjectId", "提交网络，保存成功$mSubjectId")
        }) { i: Int, s: String? ->
            Log.d("saveSubjectId", "$i $s")
        }
    }
}

fun showDataOrNot(dataView: View, noDataTip: TextView, isShow: Boolean, tips: String = "") {
    dataView.visibility = if (isShow) View.VISIBLE else View.GONE
    noDataTip.visibility = if (isShow) View.GONE else View.VISIBLE
    noDataTip.text = tips
    // The no-data text gets the no-data icon, any other non-empty text gets the network-error
    // icon, and empty text keeps the current icon.
    if (tips == noDataTip.getContext().getString(R.string.no_data_tips)) {
        noDataTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_data, 0, 0)
    } else if (tips != "") {
        noDataTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_wrong, 0, 0)
    }
}

/**
 * 处理科目数据，将二级科目，以及三级科目打平
 */
fun dealSubjectData(middleCategories: List<CategoryListModel>): List<CategoryListModel> {
    val subjectList = mutableListOf<CategoryListModel>()
    // This mutates the input beans' flags. Example: A(children a1, a2) and B(no children) become
    // [A, a1, a2, B].
    middleCategories.forEachIndexed { _, bean ->
        val hasSub = bean.list.isNotEmpty()
        bean.isMiddleSub = true//二级
        bean.hasThirdSub = hasSub//三级
        subjectList.add(bean)
        bean.list.forEachIndexed { _, item ->
            subjectList.add(item)
        }
    }
    return subjectList
}
