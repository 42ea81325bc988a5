/*
 * Parsed response: status code, message, cards JSON text and templates.
 */
package com.ixdalio.rx.tangrammodule.model

data class TangramData(var status: Int,
                       var message: String,
                       var cards: String,
                       var templates: ArrayList<Template>?)
