/*
 * Shared config, null until Network.setNetworkConfig runs; requests skip while it is null.
 */
@file:JvmName("NetworkKt")

package com.ixdalio.examkit.net

internal var networkConfig: NetworkConfig? = null
