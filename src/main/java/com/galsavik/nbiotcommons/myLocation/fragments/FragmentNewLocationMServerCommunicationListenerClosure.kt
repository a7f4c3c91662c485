package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.Intent
import android.widget.Button
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.utils.CommonUtils

class FragmentNewLocationMServerCommunicationListenerClosure(private val location: FragmentNewLocation) :
    ServerCommunicationListener {
    override fun onResponse(response: ASResponse?) {
        try {
            if (location.activity != null)
                location.activity!!.runOnUiThread {
                    val addLocationBtn = location.view!!.findViewById<Button>(R.id.mAddNewLocationBtn)
                    addLocationBtn!!.isEnabled = true
                }
            location.progressDialogFragment.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (response!!.responseCode == 200 || response.responseCode == 201) {
            if (!location.mDuringInstalltion) {
                if (location.activity != null)
                    location.locationCommunicationListener.showChildFragment(
                        FragmentLocationDetails.getInstance("${location.mLocationId}")!!,
                        false,
                        FragmentLocationDetails::class.java.name, false, false
                    )
                LocalBroadcastManager.getInstance(CommonUtils.context)
                    .sendBroadcast(Intent("KEY_ACTION_UPDATE_DATA"))
            } else {
                LocalBroadcastManager.getInstance(CommonUtils.context)
                    .sendBroadcast(Intent("KEY_ACTION_UPDATE_DATA"))
                try {
                    location.activity!!.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            location.locationCommunicationListener.deleteLocation(location.mLocationId!!, true)
            if (location.activity != null)
                location.activity!!.runOnUiThread {
                    Toast.makeText(
                        location.activity,
                        response.responseMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

}
