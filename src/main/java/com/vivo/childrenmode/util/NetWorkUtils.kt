package com.vivo.childrenmode.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.vivo.childrenmode.ChildrenModeAppLication

/**
 * The state of the device's active network, read from ConnectivityManager. Where a caller passes
 * no context, the application context is used.
 */
@Suppress("DEPRECATION")
object NetWorkUtils {

    /** Which kind of network the device is on. */
    enum class NetworkStatus {
        NETWORK_NONE,
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_OTHER
    }

    /** True when there is an active network that can be used (it may still be connecting). */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        return activeNetwork(context)?.isAvailable == true
    }

    /** True when the active network is connected and can carry data. */
    @JvmStatic
    @JvmOverloads
    fun isNetworkConnected(context: Context? = null): Boolean {
        return activeNetwork(context)?.isConnected == true
    }

    /** True when the active, connected network is Wi-Fi. */
    @JvmStatic
    @JvmOverloads
    fun isWifiConnected(context: Context? = null): Boolean {
        return getNetworkStatus(context) == NetworkStatus.NETWORK_WIFI
    }

    @JvmStatic
    fun getNetworkStatus(context: Context?): NetworkStatus {
        val info = activeNetwork(context)
        if (info == null || !info.isConnected) {
            return NetworkStatus.NETWORK_NONE
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkStatus.NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkStatus.NETWORK_MOBILE
            else -> NetworkStatus.NETWORK_OTHER
        }
    }

    private fun activeNetwork(context: Context?): NetworkInfo? {
        val ctx = context ?: ChildrenModeAppLication.getInstance()
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo
    }
}
