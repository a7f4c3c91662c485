/*
 * Runs the edit-location form on top of FragmentLocationForm for the id passed to getInstance.
 * onViewCreated fills the name, address, type and picture from the local row. submit keeps the
 * typed name and address in fields and sends them with updateLocation. updateLocation() later
 * writes those kept values, together with the current type and picture, back to the local row.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager

/**
 * Edits a location: sent with `updatelocationdetails`, stored locally when the server accepts it.
 */
class FragmentUpdateLocation : FragmentLocationForm(R.string.loc_update_location_title, FragmentUpdateLocationOnRequestPermissionsResultClosure) {

    /**
     * Filled only by submit, so calling updateLocation() before any submit writes empty name and
     * address.
     */
    private var mLocationName = ""
    private var mLocationAddress = ""

    private val locationPicListener = FragmentUpdateLocationLocationPicListenerClosure(this)
    private val mServerCommunicationListener = FragmentUpdateLocationMServerCommunicationListenerClosure(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves mLocationId null, and the !! in displayLocation, submit and
        // updateLocation() then throws.
        mLocationId = arguments?.getString(KEY_LOCATION_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view, FragmentUpdateLocationPickOnMapListenerClosure(this), locationPicListener)
        displayLocation(view)
    }

    private fun displayLocation(mView: View) {
        val data = locationCommunicationListener.getLocation(mLocationId!!)
        // An id with no local row leaves the fields empty and keeps the type and picture defaults.
        if (data.moveToFirst()) {
            // Null columns become empty strings, so showLocationPic runs only when a picture is
            // stored.
            mLocationType = data.getString(data.getColumnIndex("loc_type")) ?: ""
            mLocationPic = data.getString(data.getColumnIndex("loc_pic")) ?: ""
            mView.findViewById<EditText>(R.id.mLocationNameEdt).setText(data.getString(data.getColumnIndex("loc_name")))
            mView.findViewById<EditText>(R.id.mLocationAddressEdt).setText(data.getString(data.getColumnIndex("loc_address")))
            mView.findViewById<TextView>(R.id.mLocationTypeTxt).text = mLocationType
            if (mLocationPic.isNotEmpty()) {
                showLocationPic()
            }
        }
        // The cursor is closed whether or not a row was found.
        data.close()
    }

    override fun submit(name: String, address: String) {
        // Kept so that updateLocation() stores exactly what was sent, not whatever the fields hold
        // later.
        mLocationName = name
        mLocationAddress = address
        ServerCommunicationManager(requireActivity()).updateLocation(mServerCommunicationListener,
            prepareLocationRequest(mLocationId!!, name, address))
    }

    /** stores the accepted changes locally */
    fun updateLocation() {
        locationCommunicationListener.updateLocationDetails(mLocationAddress, mLocationName, mLocationType, mLocationId!!, mLocationPic)
    }

    companion object {
        private const val KEY_LOCATION_ID = "KEY_LOCATION_ID"

        fun getInstance(locationId: String?): FragmentUpdateLocation {
            return FragmentUpdateLocation().apply {
                arguments = Bundle().apply { putString(KEY_LOCATION_ID, locationId) }
            }
        }
    }
}
