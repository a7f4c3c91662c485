/*
 * Runs the add-location form on top of FragmentLocationForm. On submit, a fresh random UUID
 * becomes mLocationId and the row is written through locationCommunicationListener. A request
 * built by prepareLocationRequest is then sent with ServerCommunicationManager, and its reply goes
 * to FragmentNewLocationMServerCommunicationListenerClosure. getInstance stores the
 * installation-flow flag in the arguments, and onCreate copies it into mDuringInstalltion.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.os.Bundle
import android.view.View

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager

import java.util.UUID

/**
 * Adds a new location: saved locally first, then sent with `addlocation`; deleted again when the server refuses it.
 */
class FragmentNewLocation : FragmentLocationForm(R.string.loc_add_location_title, FragmentNewLocationOnRequestPermissionsResultClosure) {

    /**
     * Stays false until onCreate, and also afterwards when the fragment was built without
     * getInstance and so has no arguments.
     */
    var mDuringInstalltion: Boolean = false

    private val locationPicListener = FragmentNewLocationLocationPicListenerClosure(this)
    private val mServerCommunicationListener = FragmentNewLocationMServerCommunicationListenerClosure(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDuringInstalltion = arguments?.getBoolean(KEY_DURING_INSTALLATION) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view, FragmentNewLocationPickOnMapListenerClosure(this), locationPicListener)
    }

    override fun submit(name: String, address: String) {
        // A new id is drawn on every submit, so submitting twice creates a second local row and
        // sends a second request.
        mLocationId = UUID.randomUUID().toString()
        // The local write happens before the request is sent and uses the id set one line above,
        // so the !! cannot fail here.
        locationCommunicationListener.saveLocationData(address, name, mLocationType, mLocationId!!, mLocationPic)
        ServerCommunicationManager(requireActivity()).addLocation(mServerCommunicationListener,
            prepareLocationRequest(mLocationId!!, name, address))
    }

    companion object {
        private const val KEY_DURING_INSTALLATION = "KEY_DURING_INSTALLATION"

        /** @param duringInstallation true when opened from the installation flow ("ADD_NEW_LOCATION_INSTALLATION_FLOW") */
        fun getInstance(duringInstallation: Boolean): FragmentNewLocation {
            return FragmentNewLocation().apply {
                arguments = Bundle().apply { putBoolean(KEY_DURING_INSTALLATION, duringInstallation) }
            }
        }
    }
}
