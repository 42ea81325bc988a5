/*
 * Marker interface. It declares no members for implementers to provide.
 */
package com.ixdalio.rx.view

interface ResetPassView {


}
