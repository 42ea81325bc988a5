/*
 * Callbacks that FabSelectView invokes when one of its two action rows is tapped.
 */
package com.ixdalio.rx.view

interface FabSelectlistener {
    fun copyToPhone()
    fun cotyToClipboard()
}
