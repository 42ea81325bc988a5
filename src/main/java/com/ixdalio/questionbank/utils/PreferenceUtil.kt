/*
 * Stores and reads four string values, subject id, subject name, category id and last user, in the
 * private "question_bank" SharedPreferences file. Each save uses apply, which updates memory at
 * once and writes to disk in the background, and each getter returns an empty string when its key
 * is absent.
 */
package com.ixdalio.questionbank.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Top-level and public, unlike the other keys, so code outside this class can refer to the subject
 * id key.
 */
const val SUBJECTID = "subjectId"

class PreferenceUtil(context: Context?) {
    private var preferences: SharedPreferences? = null
    private val SHARED_PREFERENCE_NAME = "question_bank"
    private val SUBJECTNAME = "subjectName"
    private val LAST_USER = "lastUser"
    private val CATEGORYID = "categoryId"

    init {
        // A null context leaves preferences null, so every save does nothing and every getter
        // returns an empty string.
        preferences = context?.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 保存题库id
     *
     * @param subjectId 题库id
     */
    fun saveSubjectID(subjectId: String) {
        preferences?.edit()?.putString(SUBJECTID, subjectId)?.apply()
    }

    /**
     * 获得题库id
     *
     * @return 题库id
     */
    fun getSubjectId(): String {
        return preferences?.getString(SUBJECTID, "") ?: ""
    }

    /**
     * 保存类型id
     */
    fun saveCategoryId(categoryId: String){
        preferences?.edit()?.putString(CATEGORYID,categoryId)?.apply()
    }

    fun getCategoryId():String{
        return preferences?.getString(CATEGORYID,"")?: ""
    }

    fun saveSubjectName(subjectName: String) {
        preferences?.edit()?.putString(SUBJECTNAME, subjectName)?.apply()
    }

    fun getSubjectName(): String {
        return preferences?.getString(SUBJECTNAME, "") ?: ""
    }

    fun saveLastUser(lastUser: String) {
        preferences?.edit()?.putString(LAST_USER, lastUser)?.apply()
    }

    fun getLastUser(): String {
        return preferences?.getString(LAST_USER, "") ?: ""
    }

}
