/*
 * Pairs a title and an action string with their Business payload.
 */
package com.ixdalio.rx.tangrammodule.model

data class BusinessModel(var title: String, var business: Business, var action: String)
