/*
 * Reports whether the active network is connected Wi-Fi; having no active network counts as not
 * connected.
 */
package com.zenvevia.tst.apps.util

import android.net.ConnectivityManager

object NetworkUtil {
    fun isWifiConnected(connectivityManager: ConnectivityManager): Boolean {
        val network = connectivityManager.activeNetworkInfo ?: return false
        return network.isConnected && network.type == ConnectivityManager.TYPE_WIFI
    }
}
