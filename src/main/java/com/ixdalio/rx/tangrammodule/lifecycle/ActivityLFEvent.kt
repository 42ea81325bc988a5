/*
 * Lists the host screen's lifecycle events, with a mapping from each event to the event that
 * should end work begun at it.
 */
package com.ixdalio.rx.tangrammodule.lifecycle

import io.reactivex.functions.Function

/**
 * The lifecycle events of the screen that hosts a Tangram.
 */
enum class ActivityLFEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY;

    companion object {
        /**
         * For each event, the event that ends what started at it: what starts in onCreate ends in
         * onDestroy, onStart in onStop, onResume in onPause.
         */
        @JvmField
        val ACTIVITY_LIFECYCLE = Function<ActivityLFEvent, ActivityLFEvent> { event ->
            when (event) {
                CREATE -> DESTROY
                START -> STOP
                RESUME -> PAUSE
                // Events that are themselves ends map to the next end: PAUSE maps to STOP, STOP
                // maps to DESTROY, and DESTROY maps to itself.
                PAUSE -> STOP
                STOP -> DESTROY
                DESTROY -> DESTROY
            }
        }
    }
}
