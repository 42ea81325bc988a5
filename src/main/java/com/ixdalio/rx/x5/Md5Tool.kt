/*
 * Turns any key into a file name of hex digits, or of decimal digits in the fallback case, by
 * hashing it.
 */
package com.ixdalio.rx.x5

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Stable names for cached files.
 */
object Md5Tool {

    /**
     * The MD5 of the key as 32 lower-case hex digits, or the key's hash code when MD5 is missing.
     */
    fun hashKey(key: String): String {
        return try {
            // Formatting a Byte with %02x adds 256 to negative values, so -1 prints as ff and
            // every byte gives exactly two digits.
            MessageDigest.getInstance("MD5").digest(key.toByteArray())
                .joinToString("") { String.format("%02x", it) }
        } catch (e: NoSuchAlgorithmException) {
            // The fallback is a decimal number and may start with a minus sign.
            key.hashCode().toString()
        }
    }
}
