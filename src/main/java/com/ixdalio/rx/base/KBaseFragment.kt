package com.ixdalio.rx.base

/**
 * The Kotlin fragments' name for BaseFragment (lazy visibility callbacks and list paging).
 */
typealias KBaseFragment = BaseFragment
