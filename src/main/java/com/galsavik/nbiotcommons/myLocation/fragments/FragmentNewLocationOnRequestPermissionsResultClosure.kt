package com.galsavik.nbiotcommons.myLocation.fragments

import com.galsavik.nbiotcommons.myLocation.GpsUtils

internal object FragmentNewLocationOnRequestPermissionsResultClosure :
    GpsUtils.onGpsListener {
    /**
     * GPS status changes are ignored.
     */
    override fun gpsStatus(isGPSEnable: Boolean) {
    }

}
