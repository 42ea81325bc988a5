/*
 * Wraps a Tangram engine bound to one RecyclerView: the constructor registers native cells and
 * virtual-view templates, wires image loading, click events, a scroll listener and a
 * CardLoadSupport. `load` turns a JSON payload into card data and hands it to the engine. Each
 * `set…` method subscribes to one CardLoadSupport stream (async load, load more, refresh, tab
 * switch), fetches JSON through a caller-supplied listener on the io scheduler, parses it into
 * components and delivers the result on the main thread to a finish consumer. Those subscriptions
 * share one CompositeDisposable, and the lifecycle methods push events into a lifecycle provider;
 * `onDestroy` ends both and destroys the engine, so it must come last.
 */
package com.ixdalio.rx.tangrammodule

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.rx.tangrammodule.components.CardHeaderView
import com.ixdalio.rx.tangrammodule.components.CornerBackgroundTextView
import com.ixdalio.rx.tangrammodule.components.CourseView
import com.ixdalio.rx.tangrammodule.components.IconView
import com.ixdalio.rx.tangrammodule.components.SingleImageView
import com.ixdalio.rx.tangrammodule.components.TextView
import com.ixdalio.rx.tangrammodule.components.TopicView
import com.ixdalio.rx.tangrammodule.components.VVITEMTWOTEXT
import com.ixdalio.rx.tangrammodule.components.VVVERTICALPAGE
import com.ixdalio.rx.tangrammodule.helper.EventHelper
import com.ixdalio.rx.tangrammodule.lifecycle.ActivityLFEvent
import com.ixdalio.rx.tangrammodule.lifecycle.LifeCycleProviderImpl
import com.ixdalio.rx.tangrammodule.model.JsonFormatParser
import com.ixdalio.rx.tangrammodule.model.TangramData
import com.ixdalio.rx.tangrammodule.support.ClickSupport
import com.ixdalio.rx.tangrammodule.support.asDoLoadFinishConsumerWithHeader
import com.ixdalio.rx.tangrammodule.support.asDoLoadMoreFinishConsumerWithHeader
import com.ixdalio.rx.tangrammodule.support.asDoRefreshFinishConsumerWithHeader
import com.ixdalio.rx.tangrammodule.support.asDoSwitchFinishConsumer
import com.ixdalio.rx.tangrammodule.support.observeCardRefresh
import com.ixdalio.rx.tangrammodule.support.observeCardSwitch
import com.google.gson.GsonBuilder
import com.libra.Utils
import com.tmall.wireless.tangram.TangramBuilder
import com.tmall.wireless.tangram.TangramEngine
import com.tmall.wireless.tangram.dataparser.concrete.Card
import com.tmall.wireless.tangram.op.LoadGroupOp
import com.tmall.wireless.tangram.op.LoadMoreOp
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.cell.LinearScrollCell
import com.tmall.wireless.tangram.support.async.CardLoadSupport
import com.tmall.wireless.vaf.framework.VafContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class Tangram(recyclerView: RecyclerView) {
    /**
     * Read by the event-manager handler registered in init, so virtual-view clicks that arrive
     * before setOnItemClickListener are dropped.
     */
    private var clickListener:ClickListener? =null

    /**
     * Holds the subscriptions from the four set methods; it is disposed in onDestroy, and RxJava
     * disposes anything added to it after that at once.
     */
    private val mCompositeDisposable = CompositeDisposable()


    /**
     * Receives CREATE in init and one event from each lifecycle method; onStart binds a stream to
     * it until DESTROY.
     */
    private val mActivityLFEventLifeCycleProvider =
        LifeCycleProviderImpl<ActivityLFEvent>(ActivityLFEvent.ACTIVITY_LIFECYCLE)


    /**
     * Kept after build so that load can register extra virtual-view names taken from server
     * templates.
     */
    private var builder: TangramBuilder.InnerBuilder? = null
    private var engine: TangramEngine? = null


    /**
     * Created only when an engine was built; while it is null every set method does nothing, and
     * setOnItemClickListener throws.
     */
    private var cardLoadSupport: CardLoadSupport? = null

    init {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.CREATE)
        // The global builder init runs before newInnerBuilder so that the inner builder is created
        // with this image setter and image class.
        TangramBuilder
            .init(
                recyclerView.context,
                TangramImageSetter(recyclerView),
                ImageView::class.java
            )
        builder = TangramBuilder.newInnerBuilder(recyclerView.context)

        // Each string is the type name that card JSON must use to get the paired view class.
        builder?.registerCell("SingleImageView", SingleImageView::class.java)
        builder?.registerCell("IconView", IconView::class.java)
        builder?.registerCell("CourseView", CourseView::class.java)
        builder?.registerCell("CardHeaderView", CardHeaderView::class.java)
        builder?.registerCell("TopicView", TopicView::class.java)
        builder?.registerCell("TextView", TextView::class.java)
        builder?.registerCell("CornerTextView", CornerBackgroundTextView::class.java)


        // These two names are paired with the bundled template binaries set on the engine below.
        builder?.registerVirtualView<View>("vvVerticalPage")
        builder?.registerVirtualView<View>("vvItemTwoText")

        engine = builder?.build()

        // Only runs when a builder exists; the width value is passed as given.
        if (builder != null) {
            Utils.setUedScreenWidth(720)
        }

        engine?.setVirtualViewTemplate(VVVERTICALPAGE.BIN)
        engine?.setVirtualViewTemplate(VVITEMTWOTEXT.BIN)

        engine?.getService(VafContext::class.java)?.setImageLoaderAdapter(
            TangramImageLoaderAdapter(
                recyclerView
            )
        )

        // Handles virtual-view events of type 0: the component data is turned into a business
        // model by EventHelper, a null model is ignored, and the handler returns true in every
        // case.
        engine?.getService(VafContext::class.java)?.eventManager?.register(0) {
            val componentData = it.mVB.viewCache.componentData.toString()
            val businessModel = EventHelper.getBusinessModel(componentData)

            if (businessModel != null) {
                clickListener?.onClick(businessModel)
            }


            true
        }

        engine?.setSupportRx(true)
        engine?.enableAutoLoadMore(true)
        // The scroll listener and the layout manager offset are applied after binding, once the
        // engine is attached to this RecyclerView.
        engine?.bindView(recyclerView)

        engine?.let {
            recyclerView.addOnScrollListener(TangramScrollListener(it))
        }

        engine?.layoutManager?.setFixOffset(0, 40, 0, 0)

        engine?.let {
            // Registering the support routes async card loading, load-more, refresh and switch
            // requests through it, which the set methods then observe.
            cardLoadSupport = CardLoadSupport()
            it.addCardLoadSupport(cardLoadSupport!!)
        }
    }


    /**
     * Null or empty input returns at once; any failure in parsing or in setting data is swallowed,
     * so a bad payload leaves the current cards unchanged.
     */
    fun load(jsonData: String?) {
        if (TextUtils.isEmpty(jsonData)) return
        try {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(TangramData::class.java, JsonFormatParser())
            val tangramData = gsonBuilder.create().fromJson(jsonData, TangramData::class.java)
            // Only a payload with status 0 is applied; any other status leaves the view as it was.
            if (tangramData.status == 0) {
                try {
                    val templates = tangramData.templates
                    // Templates are registered before setData so that cards using them can be
                    // built; a failing template only stops the remaining templates, and the cards
                    // are still set.
                    templates?.forEach {
                        builder?.registerVirtualView<View>(it.name)
                        engine?.setVirtualViewTemplate(Base64.decode(it.binary, Base64.DEFAULT))
                    }
                } catch (e: Exception) {
                }
                val jsonArray =JSONArray(tangramData.cards)
                engine?.setData(jsonArray)
            }
        } catch (e: Exception) {
        }
    }

    private var asyncLoadListener: AsyncLoadListener? = null
    /**
     * Each loading event is handled on the io scheduler, and the listener call blocks that thread
     * until it returns.
     */
    fun setAsyncLoad(_asyncLoadListener: AsyncLoadListener) {
        this.asyncLoadListener = _asyncLoadListener

        cardLoadSupport?.let { support ->
            val e = support.observeCardLoading().observeOn(Schedulers.io())
                .map<LoadGroupOp> {
                    try {
                        // The card's "load" param is both the request passed to the listener and
                        // the source of baseUrl.
                        val load = it.optStringParam("load")
                        val uri = Uri.parse(load)
                        val scheme = uri.scheme
                        // baseUrl keeps the scheme (http when none), the host and the port only
                        // when Uri reports one (not -1), then adds a trailing slash, dropping path
                        // and query.
                        val baseUrl =
                            "${scheme ?: "http"}://${uri.host}${if (uri.port != -1) ":${uri.port}" else ""}/"
                        val jsonString = asyncLoadListener?.asnycLoad(load, baseUrl)
                        // An empty response and every exception below map to a LoadGroupOp with
                        // null components instead of an error, so the subscription stays alive for
                        // later cards.
                        if (TextUtils.isEmpty(jsonString)) {
                            return@map LoadGroupOp(it, null)
                        }
                        val jsonArray = org.json.JSONArray(jsonString)
                        val components = engine?.parseComponent(jsonArray)
                        return@map LoadGroupOp(it, components)
                    } catch (e: org.json.JSONException) {
                        e.printStackTrace()
                        return@map LoadGroupOp(it, null)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@map LoadGroupOp(it, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@map LoadGroupOp(it, null)
                    }
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    support.asDoLoadFinishConsumerWithHeader()

                )
            mCompositeDisposable.add(e)
        }
    }

    private var asyncMoreListener: LoadMoreListener? = null
    /**
     * Same flow as setAsyncLoad, but the card's current page is passed to the listener and the op
     * also carries a has-more flag.
     */
    fun setLoadMore(asyncLoadListener: LoadMoreListener) {
        this.asyncMoreListener = asyncLoadListener

        cardLoadSupport?.let { support ->
            val e = support.observeCardLoadingMore().observeOn(Schedulers.io())
                .map<LoadMoreOp> {
                    try {
                        val load = it.optStringParam("load")
                        val uri = Uri.parse(load)
                        val scheme = uri.scheme
                        val baseUrl =
                            "${scheme ?: "http"}://${uri.host}${if (uri.port != -1) ":${uri.port}" else ""}/"
                        val jsonString = asyncMoreListener?.loadMore(load, baseUrl,it.page)
                        // An empty response reports no more pages (false).
                        if (TextUtils.isEmpty(jsonString)) {
                            return@map LoadMoreOp(it, null, false)
                        }
                        val jsonArray = org.json.JSONArray(jsonString)
                        val components = engine?.parseComponent(jsonArray)
                        // A non-empty array reports more pages; an array of length 0 reports none.
                        return@map LoadMoreOp(it, components, jsonArray.length() > 0)
                    } catch (e: org.json.JSONException){
                        e.printStackTrace()
                        // Failures report true, unlike the empty response at the top, which
                        // reports false.
                        return@map LoadMoreOp(it, null, true)

                    }catch (e: IOException) {
                        e.printStackTrace()
                        return@map LoadMoreOp(it, null, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@map LoadMoreOp(it, null, true)
                    }
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    support.asDoLoadMoreFinishConsumerWithHeader()
                )
            mCompositeDisposable.add(e)
        }
    }


    private var asyncRefreshListener: AsyncLoadListener? = null
    /**
     * Refresh requests carry a whole card; the load address comes from the business object of its
     * refresh cell, not from a "load" param.
     */
    fun setRefresh(asyncLoadListener: AsyncLoadListener) {
        this.asyncRefreshListener = asyncLoadListener
        cardLoadSupport?.let { support ->
            val e = support.observeCardRefresh().observeOn(Schedulers.io())
                .map<LoadGroupOp> {
                    // A card with no cells skips straight to the null result at the end.
                    if (it.cells.size > 0) {


                        var first = it.cells.first()
                        try {

                            // The first cell is tried, then the last; for a card whose first cell
                            // lacks action "refresh" but whose last cell has it, the last cell
                            // supplies the address.
                            var refresh = first.optStringParam("action")
                            if (refresh != "refresh") {
                                first = it.cells.last()
                                refresh = first.optStringParam("action")
                            }
                            if (refresh != "refresh") {
                                return@map LoadGroupOp(it, null)
                            }
                            val businessJson = first.optJsonObjectParam("business")
                            // The address is the "data" string inside the cell's "business" JSON
                            // object.
                            val load = businessJson.optString("data")

                            val uri = Uri.parse(load)
                            val scheme = uri.scheme
                            val baseUrl =
                                "${scheme ?: "http"}://${uri.host}${if (uri.port != -1) ":${uri.port}" else ""}/"
                            val jsonString = asyncRefreshListener?.asnycLoad(load, baseUrl)
                            if (TextUtils.isEmpty(jsonString)) {
                                return@map LoadGroupOp(it, null)
                            }
                            val jsonArray = org.json.JSONArray(jsonString)
                            val components = engine?.parseComponent(jsonArray)
                            return@map LoadGroupOp(it, components)
                        } catch (e: org.json.JSONException) {
                            e.printStackTrace()

                        } catch (e: IOException) {
                            e.printStackTrace()

                        } catch (e: Exception) {
                            e.printStackTrace()

                        }
                    }
                    // Reached for empty cards and after any caught exception, giving a LoadGroupOp
                    // with null components.
                    return@map LoadGroupOp(it, null)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    support.asDoRefreshFinishConsumerWithHeader()
                )
            mCompositeDisposable.add(e)
        }
    }


    private var asyncTabListener: AsyncLoadListener? = null
    /**
     * On a tab switch the card named by "updateCardId" has the selection redrawn in its first
     * cell, and then its content is loaded from the clicked cell's business data.
     */
    fun setTabSwitchListener(asyncLoadListener: AsyncLoadListener) {
        this.asyncTabListener = asyncLoadListener
        cardLoadSupport?.let { support ->
            val e = support.observeCardSwitch().observeOn(Schedulers.io())
                .map<LoadGroupOp> {
                    android.util.Log.i("CardLoadSupport", "1observeCardSwitch${System.currentTimeMillis()}")

                    val updateCardId=it.optStringParam("updateCardId")
                    // The card is found by climbing from the clicked cell's parent; see
                    // getUpdateCard.
                    val updateCard=getUpdateCard(it,updateCardId)

                    android.util.Log.i("CardLoadSupport", "2observeCardSwitch${System.currentTimeMillis()}")

                    if (updateCard != null) {
                        val cell = updateCard.cells[0]
                        // Only a LinearScrollCell in the first position gets its children rebuilt;
                        // otherwise the selection is left as is.
                        if (cell is LinearScrollCell) {
                            val cells = cell.cells.toMutableList()
                            val newCells=ArrayList<BaseCell<*>>()
                            for (cell in cells) {
                                val bizParams = cell.allBizParams
                                // Every child gets "selected" false and only the clicked cell gets
                                // true, so exactly one tab is marked when the clicked cell is
                                // among the children.
                                bizParams["selected"] = false
                                if (cell == it) {
                                    bizParams["selected"] = true
                                }
                                // Each child is reparsed from its edited biz params under the
                                // clicked cell's parent; a child whose parse yields null is kept
                                // as it was.
                                val parseSingleComponent = if (engine == null) null else engine?.parseSingleComponent(
                                    it.parent,
                                    JSONObject(bizParams)
                                ) as BaseCell?
                                if (parseSingleComponent != null) {
                                    newCells.add(parseSingleComponent)
                                }
                                else{
                                    newCells.add(cell)
                                }
                            }
                            cell.cells=newCells

                        }
                    }


                    android.util.Log.i("CardLoadSupport", "3observeCardSwitch${System.currentTimeMillis()}")



                    try {
                        val businessJson = it.optJsonObjectParam("business")
                        val load = businessJson.optString("data")

                        val uri = Uri.parse(load)
                        val scheme = uri.scheme
                        val baseUrl =
                            "${scheme ?: "http"}://${uri.host}${if (uri.port != -1) ":${uri.port}" else ""}/"
                        val jsonString = asyncTabListener?.asnycLoad(load, baseUrl)

                        android.util.Log.i("CardLoadSupport", "4observeCardSwitch${System.currentTimeMillis()}")
                        if (TextUtils.isEmpty(jsonString)) {
                            // An empty response yields an empty component list, unlike the null
                            // list a caught exception yields at the end.
                            return@map LoadGroupOp(updateCard, mutableListOf())
                        }
                        val jsonArray = org.json.JSONArray(jsonString)
                        val components = engine?.parseComponent(jsonArray)
                        android.util.Log.i("CardLoadSupport", "5observeCardSwitch${System.currentTimeMillis()}")

                        return@map LoadGroupOp(updateCard, components)
                    } catch (e: org.json.JSONException) {
                        e.printStackTrace()

                    } catch (e: IOException) {
                        e.printStackTrace()

                    } catch (e: Exception) {
                        e.printStackTrace()

                    }

                    return@map LoadGroupOp(updateCard, null)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    support.asDoSwitchFinishConsumer()
                )
            mCompositeDisposable.add(e)
        }
    }

    /**
     * Starts at the cell's parent card (for a card, the parent of its first cell) and returns it
     * when its id matches or it is the card passed in; for cell c in card A with updateCardId "A"
     * the first test returns A.
     */
    private fun getUpdateCard(cell:Any?,updateCardId:String):Card?{
        var card :Card?=null
        if (cell is BaseCell<*>) {
            card = cell.parent
        }
        else if(cell is Card){
            card=(cell.cells[0] as BaseCell).parent
        }
        // Recursion only continues while both ids are non-blank and differ; it climbs from the
        // card to the parent of its first cell, and stops at a card whose first cell points back
        // to it.
        if (!updateCardId.isBlank()&& card?.id?.isNullOrBlank() == false){
            if(updateCardId==card?.id || card === cell){
                return card
            }
            return getUpdateCard(card,updateCardId)
        }
        // Reached when updateCardId is blank or the card has no id, returning the first card
        // found, or null for any other input type.
        return card
    }
    fun setOnItemClickListener(l: ClickListener) {
        this.clickListener=l
        // Requires cardLoadSupport to exist, that is, an engine was built in init.
        engine?.addSimpleClickSupport(ClickSupport(l, cardLoadSupport!!))
    }

    /**
     * The one-second interval is not in the composite; it ends only when DESTROY is emitted
     * through the lifecycle provider.
     */
    fun onStart() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.START)
        Observable.interval(1, TimeUnit.SECONDS).doOnDispose {
        }
            .compose(mActivityLFEventLifeCycleProvider.bindUntil((ActivityLFEvent.DESTROY)))
            .subscribe {
            }
    }

    fun onResume() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.RESUME)

    }

    fun onPause() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.PAUSE)

    }

    fun onStop() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.STOP)

    }

    /**
     * DESTROY is emitted first so streams bound to it end before the engine is destroyed and the
     * set-method subscriptions are disposed.
     */
    fun onDestroy() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.DESTROY)
        engine?.destroy()
        mCompositeDisposable.dispose()
    }
}
