/*
 * Handles the server reply for the location list. A status of 200 or 202 passes the body to the
 * fragment's parser and then refreshes the fragment. Any other status does nothing.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener

class FragmentMyLocationsLocationDataListenerClosure(private val fragment: FragmentMyLocations) :
    ServerCommunicationListener {
    override fun onResponse(response: ASResponse?) {
        if (response!!.responseCode == 200 || response.responseCode == 202) {
            fragment.parseLocations(response.responseMessage)
            // Parsing runs on the calling thread, and only the refresh moves to the UI thread, so
            // the refresh is skipped once the fragment has no activity.
            if (fragment.activity != null)
                fragment.activity!!.runOnUiThread { fragment.refreshData() }
        }
    }
}
