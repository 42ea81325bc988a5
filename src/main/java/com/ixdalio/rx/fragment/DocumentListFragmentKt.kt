/*
 * File-private argument key constants, compiled into their own JVM class.
 */
@file:JvmName("DocumentListFragmentKt")

package com.ixdalio.rx.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
