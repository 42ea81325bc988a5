/*
 * Callback held in ScanKit.scanResult that takes one scanned result as a string.
 */
package com.ixdalio.scankit

interface ScanResult {

    fun onScanResult(result : String)
}
