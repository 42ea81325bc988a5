/*
 * Keeps ad lists grouped by placement, rebuilt from ads saved in shared preferences. parseAdsDatas
 * splits the saved general list by location and then reloads the course-category list, which is
 * stored under its own key.
 */
package com.ixdalio.adsmodule

import com.ixdalio.rx.network.ad.AdModel

object AdsUtil {
    /**
     * 插屏-全屏广告
     */
    val fullscreenAd = mutableListOf<AdModel>()
    /**
     * 首页弹出广告
     */
    val homePopupAd = mutableListOf<AdModel>()
    /**
     * 送教计划-特定入口广告
     */
    val planAd = mutableListOf<AdModel>()
    /**
     * 下载入口广告
     */
    val downloadAd = mutableListOf<AdModel>()
    /**
     * 个人中心广告
     */
    val userCenterAd = mutableListOf<AdModel>()
    /**
     * 课程分类广告
     */
    val courseCategoryAd = mutableListOf<AdModel>()

    fun parseAdsDatas() {
        val adList = PreferenceUtils(AdsModule.context).getAdsList() ?: return
        fullscreenAd.clear()
        homePopupAd.clear()
        planAd.clear()
        downloadAd.clear()
        userCenterAd.clear()
        for (model in adList) {
            // Each model goes to exactly one list by its location value, so location 8 lands in
            // downloadAd, and any value other than 3, 4, 5, 8 or 9 is dropped.
            when (model.location) {
                3 -> fullscreenAd.add(model)
                4 -> homePopupAd.add(model)
                5 -> planAd.add(model)
                8 -> downloadAd.add(model)
                9 -> userCenterAd.add(model)
            }
        }

        parseCourseCategoryAdsData()
    }

    fun parseCourseCategoryAdsData() {
        val adList = PreferenceUtils(AdsModule.context)
            .getCourseCategoryAdsList() ?: return
        courseCategoryAd.clear()
        courseCategoryAd.addAll(adList)
    }
}
