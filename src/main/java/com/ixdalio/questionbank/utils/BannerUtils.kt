/*
 * Loads ads for one of four placements and shows them in an optional card pager. getAdsData builds
 * a placement key from the location code and the category id, then asks ApiAd for ads. On a
 * non-empty result it refills the caller's list and passes it to the banner. An empty result or an
 * error hides the banner, and a null banner means only the list is updated.
 */
package com.ixdalio.questionbank.utils

import android.text.TextUtils
import android.util.Log
import android.view.View

import com.ixdalio.questionbank.view.CardViewPager
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd

object BannerUtils{
    //广告位
    private const val ADS_QB_HOME = "45|"//题库首页广告
    private const val ADS_CHAPTER = "42"//分类广告
    private const val ADS_ANSWER = "44|"//答题库成绩页面广告
    private const val ADS_MISTAKE = "43|"//错题集广告
    enum class AdLocation(val value: String){
        Category(ADS_CHAPTER),
        QbHome(ADS_QB_HOME),
        QbEvaluation(ADS_ANSWER),
        QbWrong(ADS_MISTAKE)
    }
    fun getAdsData(location: AdLocation, categoryId: String ,subjectId : String, ads: ArrayList<AdModel>, banner: CardViewPager?) {
        // Category is fetched even with an empty categoryId, while any other location with an
        // empty categoryId makes no request and leaves the banner as it was; for example QbHome
        // with categoryId "7" requests key "45|7".
        if(location == AdLocation.Category ||
            !TextUtils.isEmpty(categoryId)){
            Log.d("adData--", categoryId)
            ApiAd.getAds(
                location.value + categoryId,
                subjectId,
                { adModels ->
                    if (adModels.isNotEmpty()) {
                        // 有广告
                        banner?.visibility = View.VISIBLE
                        // The caller's list is cleared and refilled in place, so the instance
                        // handed to setDataList is the same one the caller holds.
                        ads.clear()
                        ads.addAll(adModels)
                        banner?.setDataList(ads,location)
                    } else {
                        // 广告为空
                        banner?.visibility = View.GONE
                    }
                },
                { code, message ->
                    // 广告加载错误
                    // 广告隐藏
                    banner?.visibility = View.GONE
                    Log.d("adData--", "$code $message")
                }
            )
        }
    }
}
