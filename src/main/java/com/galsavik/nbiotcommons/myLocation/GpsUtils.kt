package com.galsavik.nbiotcommons.myLocation

import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Checks that GPS is on; when it is off, opens the location settings so the user can turn it on.
 */
class GpsUtils(private val context: Context?) {

    interface onGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    fun turnGPSOn(listener: onGpsListener?) {
        // With no context nothing happens and the listener is never called.
        val ctx = context ?: return
        val locationManager =
            ctx.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            listener?.gpsStatus(true)
        } else {
            ctx.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            // Reports false right after opening settings; whether the user then turns GPS on is
            // not reported.
            listener?.gpsStatus(false)
        }
    }
}
