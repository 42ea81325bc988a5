/*
 * Callback the protocol dialog fires once the user agrees.
 */
package com.ixdalio.rx.dialog

interface ProtocolClickListener {
    fun protocolClick()
}
