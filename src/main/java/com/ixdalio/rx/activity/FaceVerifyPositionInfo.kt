/*
 * Holds a mutable list of positions and the index currently being checked.
 */
package com.ixdalio.rx.activity

internal data class FaceVerifyPositionInfo(
    val positionList: MutableList<Int>,
    var currentCheckingPosition: Int = 0
)
