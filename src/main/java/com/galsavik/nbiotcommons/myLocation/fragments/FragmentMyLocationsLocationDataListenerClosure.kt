package com.galsavik.nbiotcommons.myLocation.fragments

import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener

class FragmentMyLocationsLocationDataListenerClosure(private val locations: FragmentMyLocations) :
    ServerCommunicationListener {
    override fun onResponse(response: ASResponse?) {
        if (response!!.responseCode == 200 || response.responseCode == 202) {
            locations.parseLocations(response.responseMessage)
            if (locations.activity != null)
                locations.activity!!.runOnUiThread { locations.refreshData() }
        }
    }
}
