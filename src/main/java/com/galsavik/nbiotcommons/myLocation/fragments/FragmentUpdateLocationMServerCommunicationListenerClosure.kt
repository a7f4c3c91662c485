package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.Intent
import android.widget.Button
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.utils.CommonUtils

class FragmentUpdateLocationMServerCommunicationListenerClosure(private val location: FragmentUpdateLocation) :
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
            location.updateLocation()
            LocalBroadcastManager.getInstance(CommonUtils.context)
                .sendBroadcast(Intent("KEY_ACTION_UPDATE_LOCATION_DETAILS"))
            location.activity?.finish()
        } else {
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
