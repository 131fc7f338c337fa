/*
 * Holds app-wide state in a singleton: the application context, the current network details, the
 * working state of the selected camera and the system settings. setContext must run before
 * getContext, start or updateNetworkInfo, because appContext is lateinit and reading it earlier
 * throws. updateNetworkInfo fills networkInfo with the Wi-Fi SSID and with the IPv4 address,
 * subnet mask and broadcast address of the Wi-Fi interface, then logs a summary. The camera search
 * reads its broadcast address from here.
 */
package com.zalsavel.aisc_1_app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.zalsavel.aisc_1_app.modelview.CameraWorkingInfo
import com.zalsavel.aisc_1_app.modelview.NetworkInfo
import com.zalsavel.aisc_1_app.modelview.SystemParams
import com.zalsavel.aisc_1_app.modelview.cls_log
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

object WorkData {
    /**
     * Stores applicationContext rather than the given context, so the singleton keeps no reference
     * to a shorter-lived context such as an Activity.
     */
    private lateinit var appContext: Context

    var networkInfo = NetworkInfo()


    //相机服务信息
    var cameraWorkingInfo = CameraWorkingInfo()
        /**
         * Outside code can replace the instance only through clearCameraWorkingInfo, but it can
         * still change the instance's fields, as the camera search does.
         */
        private set

    //系统设置参数
    var systemParams = SystemParams()


    fun setContext(context: Context) {
        appContext = context.applicationContext
    }

    fun getContext(): Context {
        return appContext
    }

    fun clearCameraWorkingInfo(){
        cameraWorkingInfo = CameraWorkingInfo()
    }

    /**
     * Exposed as a read-only Map, so code outside sees no mutating methods.
     */
    val processedActionMessages: Map<String, String> = mutableMapOf()




    fun start() {
        updateNetworkInfo()
    }


    fun updateNetworkInfo(){
        // This is the summary text logged in finally; it stays null if any exception other than
        // SocketException escapes.
        var tmpStr: String? = null
        try {
            tmpStr = try {
                val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)

                if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                    val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val connectionInfo = wifiManager.connectionInfo
                    
                    val ssid = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // Android 10 (API 29) 及以上版本
                        val transportInfo = capabilities?.transportInfo
                        
                        // 從 transportInfo 的文字內容解析 SSID，否則使用 connectionInfo
                        if (transportInfo != null && transportInfo.toString().contains("SSID")) {
                            // Takes the text after "SSID: " up to the next comma and strips the
                            // quotes, so SSID: "Home", BSSID: ... gives Home.
                            transportInfo.toString().split("SSID: ")[1].split(",")[0].trim('"')
                        } else {
                            connectionInfo.ssid.trim('"')
                        }
                    } else {
                        connectionInfo.ssid.trim('"')
                    }

                    networkInfo.cntedWifiSsid = ssid
                }


                // 2. 列出所有網路介面
                try {
                    val interfaces: List<NetworkInterface>? = NetworkInterface.getNetworkInterfaces()?.let {
                        Collections.list(it)
                    }

                    interfaces?.forEach {
                        cls_log(it.toString())
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // If listing the interfaces fails, macAddress holds the error message instead.
                    networkInfo.macAddress = "" + ex.message
                }


                // 3. 獲取 IP 地址和網路信息
                val interfaces = NetworkInterface.getNetworkInterfaces()?.let { Collections.list(it) }
                // The Wi-Fi network's own interface, where the system names one; the others are skipped.
                val wifiInterfaceName = connectivityManager.allNetworks
                    .filter { connectivityManager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true }
                    .firstNotNullOfOrNull { connectivityManager.getLinkProperties(it)?.interfaceName }
                var foundWifi = false
                if (interfaces != null) {
                    for (networkInterface in interfaces) {
                        // Once one interface yields an IPv4 address, foundWifi makes every later
                        // interface be skipped.
                        if (networkInterface.isLoopback || !networkInterface.isUp || foundWifi) continue
                        // If no Wi-Fi interface name is known, every up, non-loopback interface is
                        // a candidate, in enumeration order.
                        if (wifiInterfaceName != null && networkInterface.name != wifiInterfaceName) continue

                        val addresses = networkInterface.interfaceAddresses
                        for (address in addresses) {
                            val inetAddress = address.address
                            if (inetAddress is Inet4Address) {
                                networkInfo.ipAddress = inetAddress.hostAddress ?: ""

                                // 子網遮罩
                                val prefixLength = address.networkPrefixLength
                                // Sets the top prefixLength bits; for a /24, -1 shl 8 is
                                // 0xFFFFFF00, which is formatted byte by byte as 255.255.255.0.
                                val mask = -1 shl (32 - prefixLength)
                                val subnetMask = "${mask ushr 24 and 0xff}.${mask ushr 16 and 0xff}.${mask ushr 8 and 0xff}.${mask and 0xff}"

                                networkInfo.subnetMask = subnetMask

                                // 廣播地址
                                networkInfo.broadcastAddress = address.broadcast?.hostAddress ?: ""

                                foundWifi = true
                                break
                            }
                        }
                    }
                }



                """
                =================
                IP Address: ${networkInfo.ipAddress}
                Subnet Mask: ${networkInfo.subnetMask}
                Broadcast Address: ${networkInfo.broadcastAddress}
//                MAC Address: ${networkInfo.macAddress}${networkInfo.cntedWifiSsid?:""}""".trimIndent()



            } catch (se: SocketException) {
                se.printStackTrace()
                "" + se.message
            }
        } finally {
            cls_log(tmpStr.toString())
        }

    }






}
