/*
 * Handles the server reply after a location update is sent. It re-enables the button and dismisses
 * the progress dialog. On 200 or 201 it applies the update in the fragment, broadcasts
 * KEY_ACTION_UPDATE_LOCATION_DETAILS so that detail screens reload, and finishes the activity. Any
 * other status shows the server message as a toast.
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

class FragmentUpdateLocationMServerCommunicationListenerClosure(private val fragment: FragmentUpdateLocation) :
    ServerCommunicationListener {
    override fun onResponse(response: ASResponse?) {
        // Cleanup failures are only printed. The button change is queued for the UI thread, so
        // errors inside it are not caught here.
        try {

            if (fragment.activity != null)
                fragment.activity!!.runOnUiThread {
                    val addLocationBtn = fragment.view!!.findViewById<Button>(R.id.mAddNewLocationBtn)
                    addLocationBtn!!.isEnabled = true
                }
            fragment.progressDialogFragment.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (response!!.responseCode == 200 || response.responseCode == 201) {
            // The fragment's own update runs before the broadcast, so receivers see the new data.
            fragment.updateLocation()
            LocalBroadcastManager.getInstance(CommonUtils.context)
                .sendBroadcast(Intent("KEY_ACTION_UPDATE_LOCATION_DETAILS"))
            // Safe-call finish, so a detached fragment just skips closing.
            fragment.activity?.finish()
        } else {
            // On failure the screen stays open for another attempt.
            if (fragment.activity != null)
                fragment.activity!!.runOnUiThread {
                    Toast.makeText(
                        fragment.activity,
                        response.responseMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

}
