/*
 * Extension functions turn Tangram load results into RxJava consumers that update a Card, with the
 * card in arg1, new cells in arg2 and, for load-more, the has-more flag in arg3. They also expose
 * two shared event streams, for tab switches and card refreshes. Each stream is built with
 * Observable.create and keeps its emitter in a file-level variable, so a consumer must subscribe
 * before the matching reactiveDo call. Until then, emitted values are dropped.
 */
package com.ixdalio.rx.tangrammodule.support

import com.tmall.wireless.tangram.dataparser.concrete.Card
import com.tmall.wireless.tangram.op.LoadGroupOp
import com.tmall.wireless.tangram.op.LoadMoreOp
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.support.async.CardLoadSupport
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/**
 * Clears the loading flag, then appends a non-empty batch, sets loaded and notifies the card. A
 * null or empty batch only leaves loaded false.
 */
fun CardLoadSupport.asDoLoadFinishConsumerWithHeader(): Consumer<LoadGroupOp> {
    return Consumer {
        it?. run {
            val card = arg1
            card.loading = false
            // This cast is unchecked, so a List of another element type passes here. A non-List
            // arg2 throws ClassCastException.
            val cells = arg2 as List<BaseCell<*>?>?
            if (cells?.isNotEmpty() == true) {
                card.loaded = true
                card.addCells(cells)
                card.notifyDataChange()
            } else {
                card.loaded = false
            }
        }
    }
}

/**
 * Sets loaded even for an empty batch and always copies hasMore. The page advances only when cells
 * arrive, so a first batch of 5 cells on page 1 moves the card to page 2.
 */
fun CardLoadSupport.asDoLoadMoreFinishConsumerWithHeader(): Consumer<LoadMoreOp> {
    return Consumer {
        it?. run {
            val card = arg1
            card.loading = false
            card.loaded = true
            val cells = arg2 as List<BaseCell<*>?>?
            val hasMore = arg3
            if (cells?.isNotEmpty() == true) {
                card.addCells(cells)
                card.page = card.page + 1
                card.hasMore = hasMore
                card.notifyDataChange()
            } else {
                card.hasMore = hasMore
            }
        }
    }
}

/**
 * Replaces the card's cells with the new batch. The old first and last cells are kept as header
 * and footer only when their "action" biz param is one of the four listed values.
 */
fun CardLoadSupport.asDoRefreshFinishConsumerWithHeader(): Consumer<LoadGroupOp> {
    return Consumer {
        it?.run {
            val card = arg1
            card.loading = false
            val cells = arg2 as List<BaseCell<*>?>?
            if (cells?.isNotEmpty() == true) {
                card.loaded = true
                if(card.cells.size > 0){
                    // Header and footer are read before removeAllCells, because the list is empty
                    // afterwards.
                    val header = card.cells[0]
                    var footer:BaseCell<*>? = null
                    // A single existing cell becomes the header only, never also the footer.
                    if(card.cells.size > 1) {
                        footer = card.cells.last()
                    }
                    card.removeAllCells()
                    if(header.allBizParams["action"] == "refresh"
                        ||header.allBizParams["action"] == "course_categories"
                        ||header.allBizParams["action"] == "more_categories"
                        ||header.allBizParams["action"] == "more_module_data") {
                        card.addCell(header)
                    }
                    card.addCells(cells)
                    // Example: old cells [H(refresh), a, b, F(train)] and new cells [c, d] give
                    // [H, c, d].
                    if(footer != null && (footer.allBizParams["action"] == "refresh"
                            ||footer.allBizParams["action"] == "course_categories"
                            ||footer.allBizParams["action"] == "more_categories"
                            ||footer.allBizParams["action"] == "more_module_data")) {
                        card.addCell(footer)
                    }
                }else{
                    card.addCells(cells)
                }
                card.notifyDataChange()
            } else {
                card.loaded = false
            }
        }
    }
}

/**
 * A non-null but empty list still counts as loaded. Only a null list marks the card not loaded.
 */
fun CardLoadSupport.asDoSwitchFinishConsumer(): Consumer<LoadGroupOp> {
    return Consumer {
        it?.run{
            val card = arg1
            card.loading = false
            val cells = arg2 as MutableList<BaseCell<*>?>?
            if (cells != null) {
                card.loaded = true
                // Puts the current first cell back at the front so it survives setCells. This
                // needs card.cells to be non-empty, or the index lookup throws.
                cells.add(0, card.cells[0])
                card.setCells(cells)
                card.notifyDataChange()
            } else {
                card.loaded = false
            }
        }
    }
}

/**
 * These are top-level variables, so every CardLoadSupport receiver shares the same switch emitter.
 */
private var mSwitchObserver : ObservableEmitter<BaseCell<*>>? = null
private var mSwitchCardObservable : Observable<BaseCell<*>>? = null

fun CardLoadSupport.observeCardSwitch() : Observable<BaseCell<*>>{
    if(mSwitchCardObservable == null) {
        // The create block runs once per subscription, so each new subscriber overwrites the
        // stored emitter. Only the latest one receives cells, and disposal clears it.
        mSwitchCardObservable = Observable.create<BaseCell<*>> {
            emitter -> mSwitchObserver = emitter
        }.doOnDispose { mSwitchObserver = null }
    }
    return mSwitchCardObservable!!
}

fun CardLoadSupport.reactiveDoSwitch(cell: BaseCell<*>){
    // Does nothing while no subscriber holds the emitter.
    mSwitchObserver?.onNext(cell)
}

private var mRefreshObserver : ObservableEmitter<Card>? = null
private var mRefreshCardObservable : Observable<Card>? = null

/**
 * Uses the same single-emitter scheme as observeCardSwitch, but for the card refresh stream.
 */
fun CardLoadSupport.observeCardRefresh() : Observable<Card>{
    if(mRefreshCardObservable == null) {
        mRefreshCardObservable = Observable.create<Card> {
            emitter -> mRefreshObserver = emitter
        }.doOnDispose { mRefreshObserver = null }
    }
    return mRefreshCardObservable!!
}

fun CardLoadSupport.reactiveDoRefresh(card: Card){
    mRefreshObserver?.onNext(card)
}
