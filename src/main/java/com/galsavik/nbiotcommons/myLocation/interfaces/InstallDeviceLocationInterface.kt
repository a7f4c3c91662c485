/*
 * Callbacks a host provides so device-install screens can open the add-location flow, read
 * locations as a Cursor and show child fragments.
 */
package com.galsavik.nbiotcommons.myLocation.interfaces

import android.database.Cursor

import androidx.fragment.app.Fragment

 interface InstallDeviceLocationInterface {
     fun startAddLocationActivity(isFrom:String,locationId:String="")
     fun getAllLocations(locationType:String=""): Cursor
     fun showChildFragment(fragment: Fragment, addToBackStack:Boolean=false, title:String, anim:Boolean=false, clearBackStack:Boolean=false)
}
