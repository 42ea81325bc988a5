/*
 * Holds a lazily created process-wide singleton with a mutable platformId.
 */
package com.ixdalio.rx

class GlobalCache {
    companion object {
        private val lazyInstance by lazy { GlobalCache() }

        @JvmStatic
        fun getInstance() = lazyInstance
    }


    var platformId:Int = 38
}
