/*
 * Mutable record of network addresses; only cntedWifiSsid may be null.
 */
package com.zalsavel.aisc_1_app.modelview

data class NetworkInfo(
    var ipAddress: String = "",
    var subnetMask: String = "",
    var broadcastAddress: String = "",
    var macAddress: String = "",
    var cntedWifiSsid: String? = null
)
