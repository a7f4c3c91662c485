/*
 * Handles a tap on the edit form's map-pick control. Lacking location permission, it requests it
 * and stops. Otherwise GpsUtils is asked to enable GPS, and MapDetailActivity is started for a
 * result under FETCH_LOCATION_REQUEST_CODE only if the callback reports GPS on.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.Intent
import android.view.View

import com.galsavik.nbiotcommons.myLocation.GpsUtils
import com.galsavik.nbiotcommons.myLocation.details.MapDetailActivity
import com.galsavik.nbiotcommons.utils.CommonConstants

internal class FragmentUpdateLocationPickOnMapListenerClosure(private val fragment: FragmentUpdateLocation) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.isLocationPermissionGranted()) {
            fragment.askPermission()
        } else {
            // A false status from GpsUtils ends the tap with nothing opened.
            GpsUtils(fragment.activity).turnGPSOn(object : GpsUtils.onGpsListener {
                override fun gpsStatus(isGPSEnable: Boolean) {
                    if (isGPSEnable) {
                        val intent = Intent(fragment.activity, MapDetailActivity::class.java)
                        fragment.startActivityForResult(
                            intent,
                            CommonConstants.FETCH_LOCATION_REQUEST_CODE
                        )
                    }
                }
            })
        }
    }
}
