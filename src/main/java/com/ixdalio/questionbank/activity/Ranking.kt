/*
 * Ranking periods, each pairing a request value with a display label.
 */
package com.ixdalio.questionbank.activity

enum class Ranking(val value: String, val description: String) {
    All("all", "总排行"),
    Month("month", "月排行"),
    Week("week", "周排行")
}
