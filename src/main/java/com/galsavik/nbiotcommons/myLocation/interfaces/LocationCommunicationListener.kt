/*
 * Callbacks a location screen calls on its host: read devices and locations as Cursors, save,
 * update or delete a location, show child fragments, set up the action bar and start device
 * installation.
 */
package com.galsavik.nbiotcommons.myLocation.interfaces

import android.database.Cursor

import androidx.fragment.app.Fragment

interface LocationCommunicationListener
{
    fun getAllDevices(deviceType:String):Cursor
    // Same signature and defaults as the method in InstallDeviceLocationInterface, so one host
    // class can satisfy both with a single override.
    fun showChildFragment(fragment: Fragment,addToBackStack: Boolean=false, title: String,anim: Boolean=false, clearBackStack: Boolean=false)
    fun startInstallDeviceActivity(mDeviceId:String,mLocationId:String,devicesType:String)
    fun setUpActionBar(setDisplayAsUpEnable: Boolean = false, homeAsUpIndicatorImage: Int = 0,
                       title: String )
    fun saveLocationData(address: String, locationName: String, locationType: String, locationId: String, locationPic:String):String?
    fun getLocationWithLinkedDevices(mLocationId: String): Cursor
    fun updateLocationDetails(address: String, locationName: String, locationType: String, locationId: String, locationPic:String):Int
    fun onUpdateLocation(locationId:String)
    fun getLocation(mLocationId: String):Cursor
    fun deleteLocation(locationId: String, errorFromServer:Boolean)
}
