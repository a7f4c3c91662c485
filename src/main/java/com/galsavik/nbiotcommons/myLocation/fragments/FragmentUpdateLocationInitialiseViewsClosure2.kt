package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.Intent
import android.view.View

import com.galsavik.nbiotcommons.myLocation.GpsUtils
import com.galsavik.nbiotcommons.myLocation.details.MapDetailActivity

internal class FragmentUpdateLocationInitialiseViewsClosure2(private val location: FragmentUpdateLocation) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (!location.isLocationPermissionGranted()) {
            location.askPermission()
        } else {
            GpsUtils(location.activity).turnGPSOn(object : GpsUtils.onGpsListener {
                override fun gpsStatus(isGPSEnable: Boolean) {
                    if (isGPSEnable) {
                        val intent = Intent(location.activity, MapDetailActivity::class.java)
                        location.startActivityForResult(
                            intent,
                            1212
                        )
                    }
                }
            })
        }
    }
}
