/*
 * Stores and reads ad lists as JSON strings in a private shared-preferences file, converting them
 * through Network's list helpers. General ads and course-category ads use separate keys, and the
 * saves use apply, so writes finish asynchronously.
 */
package com.ixdalio.adsmodule

import android.content.Context
import android.content.SharedPreferences
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel

class PreferenceUtils(context: Context) {

    private val mPreferences: SharedPreferences

    companion object {
        private const val SHARED_PREFERENCE_NAME = "ixdalio_preferences"

        private const val KEY_ADS = "key_ads"
        private const val KEY_COURSE_CATEGORY_ADS = "key_course_category_ads"
    }

    init {
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The result may be null; AdsUtil then returns early and keeps its previous lists unchanged.
     */
    internal fun getAdsList(): List<AdModel>? =
        Network.jsonToModelList(mPreferences.getString(KEY_ADS, "") ?: "", AdModel::class.java)
    fun saveAdsList(list: List<AdModel>) {
        mPreferences.edit().putString(KEY_ADS, Network.modelListToJson(list, AdModel::class.java)).apply()
    }
    internal fun getCourseCategoryAdsList(): List<AdModel>? =
        Network.jsonToModelList(mPreferences.getString(KEY_COURSE_CATEGORY_ADS, "") ?: "", AdModel::class.java)
    fun saveCourseCategoryAdsList(list: List<AdModel>) {
        mPreferences.edit().putString(KEY_COURSE_CATEGORY_ADS, Network.modelListToJson(list, AdModel::class.java)).apply()
    }
}
