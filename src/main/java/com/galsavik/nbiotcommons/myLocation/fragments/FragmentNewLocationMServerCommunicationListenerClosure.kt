/*
 * Handles the server reply after a new location is submitted. It first re-enables the add button
 * and dismisses the progress dialog. It then branches on the status. On 200 or 201 it either opens
 * the details screen and broadcasts KEY_ACTION_UPDATE_DATA, or, during installation, broadcasts
 * and finishes the activity. Any other status removes the location through the fragment's listener
 * and shows the server message as a toast.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.Intent
import android.widget.Button
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.utils.CommonUtils

class FragmentNewLocationMServerCommunicationListenerClosure(private val fragment: FragmentNewLocation) :
    ServerCommunicationListener {
    override fun onResponse(response: ASResponse?) {
        // Only exceptions thrown right away are caught and printed. The button update runs later
        // on the UI thread, outside this try.
        try {
            if (fragment.activity != null)
                fragment.activity!!.runOnUiThread {
                    val addLocationBtn = fragment.view!!.findViewById<Button>(R.id.mAddNewLocationBtn)
                    addLocationBtn!!.isEnabled = true
                }
            // The dialog is dismissed on the calling thread, not inside the UI-thread block.
            fragment.progressDialogFragment.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (response!!.responseCode == 200 || response.responseCode == 201) {
            // mDuringInstalltion decides between showing the new location's details and closing
            // the hosting activity.
            if (!fragment.mDuringInstalltion) {
                if (fragment.activity != null)
                    // The details fragment receives the location id as a string.
                    fragment.locationCommunicationListener.showChildFragment(
                        FragmentLocationDetails.getInstance("${fragment.mLocationId}")!!,
                        false,
                        FragmentLocationDetails::class.java.name, false, false
                    )
                // The broadcast goes out even when no activity is attached, so local receivers
                // still reload their data.
                LocalBroadcastManager.getInstance(CommonUtils.context)
                    .sendBroadcast(Intent("KEY_ACTION_UPDATE_DATA"))
            } else {
                LocalBroadcastManager.getInstance(CommonUtils.context)
                    .sendBroadcast(Intent("KEY_ACTION_UPDATE_DATA"))
                try {
                    // Guarded so that a missing activity only prints a stack trace.
                    fragment.activity!!.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // For any status other than 200 or 201, the location with this id is deleted through
            // the listener, with true passed as the second argument.
            fragment.locationCommunicationListener.deleteLocation(fragment.mLocationId!!, true)
            if (fragment.activity != null)
                fragment.activity!!.runOnUiThread {
                    // Shows the server's message text.
                    Toast.makeText(
                        fragment.activity,
                        response.responseMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

}
