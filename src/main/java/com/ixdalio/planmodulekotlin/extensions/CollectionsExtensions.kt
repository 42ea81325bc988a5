/*
 * Map-to-pair-array conversion, and a search that returns the first non-null result a lambda
 * gives.
 */
package com.ixdalio.planmodulekotlin.extensions

import java.util.NoSuchElementException

fun <K, V> Map<K, V>.toVarargArray(): Array<Pair<K, V>> = map {
    // A null map value throws here because of !!.
    Pair(it.key, it.value!!)
}.toTypedArray()

fun <T, R : Any> Iterable<T>.firstResult(predicate: (T) -> R?): R {
    for (element in this) {
        val result = predicate(element)
        if (result != null) {
            return result
        }
    }
    throw NoSuchElementException("No element matching predicate was found.")
}
