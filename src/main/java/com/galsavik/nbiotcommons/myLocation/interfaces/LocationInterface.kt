/*
 * Contract to save a location, update a device by id, list locations as a Cursor and open the
 * add-location screen.
 */
package com.galsavik.nbiotcommons.myLocation.interfaces

import android.content.ContentValues
import android.database.Cursor

interface LocationInterface {
    fun saveLocation(contentValues: ContentValues):String
    fun startAddLocationActivity(isFrom:String,locationId:String="")
    fun getAllLocations(locationType:String=""): Cursor
    fun updateDevices(contentValues: ContentValues,deviceId: String)
}
