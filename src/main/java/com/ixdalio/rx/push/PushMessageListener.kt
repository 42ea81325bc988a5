/*
 * Callback contract for push events: onMessage gets custom content, "" when there is none, and
 * onPushInfoUpdated fires after a new channel id is saved.
 */
package com.ixdalio.rx.push

interface PushMessageListener {

  fun onMessage(customContentString: String)

  fun onPushInfoUpdated()

}
