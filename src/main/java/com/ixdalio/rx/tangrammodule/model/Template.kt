/*
 * Pairs a template name with a binary string.
 */
package com.ixdalio.rx.tangrammodule.model

data class Template(var name: String, var binary: String)
