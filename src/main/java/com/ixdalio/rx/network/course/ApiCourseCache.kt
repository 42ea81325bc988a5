/*
 * Stores the course category list as one JSON string under a single key in the SharedPreferences
 * from Network's config, writing with Gson and reading it back; with no preferences available,
 * reads return an empty list and writes are dropped.
 */
package com.ixdalio.rx.network.course

import android.content.SharedPreferences
import com.ixdalio.rx.network.Network
import com.google.gson.Gson
import com.google.gson.JsonParser

internal object ApiCourseCache {

    private const val API_COURSE_CATEGORY = "API_COURSE_CATEGORY"

    fun courseCategory(): List<CourseCategoryModel.ListModel> {
        val data: SharedPreferences =
            Network.networkConfig.sharedPreferencesForApi.invoke() ?: return ArrayList()

        // A missing or blank stored value gives an empty list without trying to parse.
        val json: String = data.getString(API_COURSE_CATEGORY, "") ?: ""
        return if (json.isBlank()) {
            ArrayList()
        } else {
            fromJsonList<CourseCategoryModel.ListModel>(json)
        }
    }

    fun courseCategory(list: List<CourseCategoryModel.ListModel>) {
        val data: SharedPreferences = (Network.networkConfig.sharedPreferencesForApi.invoke() ?: return)
        val json = Gson().toJson(list) ?: ""
        data.edit().putString(API_COURSE_CATEGORY, json).apply()
    }

    /**
     * Parses the array one element at a time so each element gets T's runtime class, which reified
     * T makes available.
     */
    private inline fun <reified T> fromJsonList(body: String): ArrayList<T> {
        val ret = ArrayList<T>()
        val arr = JsonParser().parse(body).asJsonArray
        for (elm in arr) {
            ret.add(Gson().fromJson(elm, T::class.java))
        }
        return ret
    }
}
