/*
 * Holds the single parent and loading view shared by Loading's companion.
 */
@file:JvmName("LoadingKt")

package com.ixdalio.loading

import android.view.View
import android.view.ViewGroup

var currentView: View? = null

var parentView: ViewGroup? = null
