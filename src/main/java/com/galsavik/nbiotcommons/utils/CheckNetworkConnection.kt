package com.galsavik.nbiotcommons.utils

import android.content.Context
import android.net.ConnectivityManager

object CheckNetworkConnection {

    /*** True when the device has a connected network (needs ACCESS_NETWORK_STATE) */
    fun isNetworkConnectivityAvailabe(context: Context): Boolean {
        // A nullable cast, so a missing service gives false instead of throwing.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo = connectivityManager?.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
