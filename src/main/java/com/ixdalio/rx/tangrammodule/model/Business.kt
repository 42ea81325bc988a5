/*
 * Holds a business payload: a data string and an adsId string.
 */
package com.ixdalio.rx.tangrammodule.model

data class Business(var data: String, var adsId: String)
