/*
 * Lets callers pass a plain lambda to Anko's parseOpt by wrapping it in a MapRowParser; the result
 * is null when no row matches.
 */
package com.ixdalio.planmodulekotlin.extensions

import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SelectQueryBuilder

/**
 * Parses the single matching row with a lambda over its column map; null when no row matches.
 */
fun <T : Any> SelectQueryBuilder.parseOpt(parser: (Map<String, Any?>) -> T): T? =
    parseOpt(object : MapRowParser<T> {
        // Each row's column map goes to the lambda unchanged.
        override fun parseRow(columns: Map<String, Any?>): T = parser(columns)
    })
