/*
 * A file-private argument key constant, compiled into its own JVM class.
 */
@file:JvmName("MobileBindFragmentKt")

package com.ixdalio.rx.fragment

private const val ARG_PARAM1 = "param1"
