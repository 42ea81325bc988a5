/*
 * File-private key constant matching the argument key MyDialogFragment uses for its title.
 */
@file:JvmName("MyDialogFragmentKt")

package com.ixdalio.rx.fragment

private const val TITLE = "title"
