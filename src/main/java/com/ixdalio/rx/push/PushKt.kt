/*
 * Holds the one process-wide listener: null until Push.registerMessageListener sets it, and each
 * new registration replaces the one before.
 */
package com.ixdalio.rx.push

var messageListener: PushMessageListener? = null
