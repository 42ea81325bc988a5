/*
 * Keeps the host's lifecycle events in one subject. emitNext feeds that subject, and bindUntil
 * ties streams to it.
 */
package com.ixdalio.rx.tangrammodule.lifecycle

import com.tmall.wireless.tangram.util.LifeCycleHelper
import com.tmall.wireless.tangram.util.LifecycleTransformer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

/**
 * Emits the host's lifecycle events (emitNext) and binds streams to them: a stream composed with
 * bindUntil(event) ends when that event is emitted. correspondingEvents tells for each event the
 * one that ends it (e.g. ActivityLFEvent.ACTIVITY_LIFECYCLE).
 */
class LifeCycleProviderImpl<E>(val correspondingEvents: Function<E, E>) {

    /**
     * A BehaviorSubject replays its latest event to each new subscriber, so a stream bound later
     * still learns the current lifecycle state.
     */
    private val lifecycleSubject = BehaviorSubject.create<E>()

    fun emitNext(event: E) {
        lifecycleSubject.onNext(event)
    }

    fun <T> bindUntil(event: E): LifecycleTransformer<T> {
        return LifeCycleHelper.bindUntilEvent(lifecycleSubject, event)
    }
}
