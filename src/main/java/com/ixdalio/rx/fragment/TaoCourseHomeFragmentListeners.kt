/*
 * Each loading listener turns one Tangram request into a call to TangramApi.get, reads the reply
 * before returning, and hands back the raw body text, or null when the reply has no body. The
 * first-load, refresh and tab-switch listeners make the same fetch and differ only in the slot
 * they fill. The ad listener forwards the plan module's ad taps to WelcomeActivity.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.tangram.TangramApi
import com.ixdalio.rx.tangrammodule.AsyncLoadListener
import com.ixdalio.rx.tangrammodule.LoadMoreListener

/*
 * The listeners that TaoCourseHomeFragment hands to its Tangram when its view is created. Tangram
 * calls them on an I/O thread; each fetches the "load" address of a card (or the "data" address of
 * a refresh or tab cell) and returns the body, a JSON array of components.
 */

/** Loads a card's components the first time the card shows. */
class ViewCreatedAsyncLoadListener : AsyncLoadListener {
    override fun asnycLoad(url: String, baseUrl: String): String? {
        // string() reads the whole body into memory and closes it.
        return TangramApi.get(url, baseUrl).body()?.string()
    }
}

/** Loads the next page of a card that pages. */
class ViewCreatedLoadMoreListener : LoadMoreListener {
    override fun loadMore(url: String, baseUrl: String, pageOffset: Int, pageSize: Int): String? {
        // The page size is passed before the page offset: with pageOffset 2 and pageSize 10, the
        // call receives "10" and then "2".
        return TangramApi.get(url, baseUrl, pageSize.toString(), pageOffset.toString()).body()?.string()
    }
}

/** Loads the new components of a card whose refresh cell was tapped. */
class ViewCreatedRefreshListener : AsyncLoadListener {
    override fun asnycLoad(url: String, baseUrl: String): String? {
        return TangramApi.get(url, baseUrl).body()?.string()
    }
}

/** Loads the components that belong to the tapped tab. */
class ViewCreatedTabSwitchListener : AsyncLoadListener {
    override fun asnycLoad(url: String, baseUrl: String): String? {
        return TangramApi.get(url, baseUrl).body()?.string()
    }
}

/** Opens the ads of the plan module the way the start screen opens its ads. */
class TrainActionAdClickListener(private val activity: Activity) : PlanModuleKotlin.PlanAdClickListener {
    /**
     * Uses the activity given at construction, which WelcomeActivity.adClick needs in order to
     * open the ad.
     */
    override fun adClick(adEntity: AdModel) {
        WelcomeActivity.adClick(adEntity, activity)
    }
}
