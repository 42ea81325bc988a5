/*
 * Stores the full subject list and the user's selected subject as JSON strings under two fixed
 * keys, in the SharedPreferences returned by Network.networkConfig.sharedPreferencesForApi. Every
 * read and write asks that provider again. When it returns null, reads give an empty list or null
 * and writes are dropped. Writes serialize with Gson, and reads parse through Network's JSON
 * helpers.
 */
package com.ixdalio.rx.network.questionbank

import android.content.SharedPreferences

import com.ixdalio.rx.network.Network
import com.google.gson.Gson

object ApiSubjectCache {
    /**
     * 专用SharedPreferences，仅存取所有科目
     */
    private const val API_SUBJECT_LIST = "API_SUBJECT_LIST"

    /**
     * 专用SharedPreferences，仅存取用户当前选择的科目
     */
    private const val API_USER_SUBJECT = "API_USER_SUBJECT"

    fun subjectList(): List<SubjectListModel> {
        val preference: SharedPreferences = Network.networkConfig.sharedPreferencesForApi.invoke() ?: return mutableListOf()
        var jsonValue = preference.getString(API_SUBJECT_LIST, "")
        jsonValue = jsonValue ?: ""
        // A missing key and a stored empty string both end up here as a blank value, so callers
        // get an empty list rather than a parse attempt.
        return if (jsonValue.isBlank()) {
            mutableListOf()
        } else {
            Network.jsonToModelList(jsonValue, SubjectListModel::class.java)
        }
    }

    fun subjectList(list: List<SubjectListModel>) {
        val preference: SharedPreferences = Network.networkConfig.sharedPreferencesForApi.invoke() ?: return
        val json = Gson().toJson(list) ?: ""
        // apply() commits asynchronously, so the call returns before the data reaches disk.
        preference.edit().putString(API_SUBJECT_LIST, json).apply()
    }

    fun userSubject(): UserSubjectModel? {
        val preference: SharedPreferences = Network.networkConfig.sharedPreferencesForApi.invoke() ?: return null
        var jsonValue = preference.getString(API_USER_SUBJECT, "")
        jsonValue = jsonValue ?: ""
        return if (jsonValue.isNotBlank()) {
            Network.jsonToModel(jsonValue, UserSubjectModel::class.java)
        } else {
            null
        }
    }

    fun userSubject(model: UserSubjectModel) {
        val preference: SharedPreferences = Network.networkConfig.sharedPreferencesForApi.invoke() ?: return
        val json = Gson().toJson(model) ?: ""
        preference.edit().putString(API_USER_SUBJECT, json).apply()
    }
}
