/*
 * Selects between the recent and all-time wrong-question tabs.
 */
package com.ixdalio.questionbank.activity

enum class WrongType {
    New, All
}
