/*
 * Holds static hooks that the host app fills in: a token source for the login name and system
 * info, ad click and ad fetch callbacks, and a feedback click listener. getLoginName and
 * getAdsData dereference these hooks with !!. The host must therefore set them before either
 * method is called, or a NullPointerException is thrown.
 */
package com.ixdalio.planmodulekotlin

import android.view.View
import com.ixdalio.rx.network.ad.AdModel

class PlanModuleKotlin {
    interface PlanTokenListener {
        fun getLoginName(): String
        fun getSystemInfo(): String?
    }

    interface PlanAdClickListener {
        fun adClick(adEntity: AdModel)
    }

    interface GetPlanAdsByNetListener {
        /**
         * 获取广告数据
         */
        fun getAdsByNet()
    }

    companion object {
        //初始化基类数据
        @JvmField
        var planToken: PlanTokenListener? = null

        /**
         * 广告点击事件的实现
         */
        @JvmField
        var adClickListener: PlanAdClickListener? = null

        /**
         * 广告获取的回调
         */
        @JvmField
        var getPlanAdsByNetListener: GetPlanAdsByNetListener? = null

        /**
         * 意见反馈
         */
        @JvmField
        var opinionClickListener: View.OnClickListener? = null
    }

    fun getLoginName(): String = planToken!!.getLoginName()

    fun getAdsData() {
        getPlanAdsByNetListener!!.getAdsByNet()
    }
}
