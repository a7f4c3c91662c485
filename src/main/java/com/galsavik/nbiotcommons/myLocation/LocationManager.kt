/*
 * Parses a locations JSON document with Gson into LocationsPOJO and stores each location through
 * CommonUtils.databaseInterface. It then links each of that location's device ids to it by writing
 * location_id into the device's details. The result is true only when the input is non-empty and
 * the loop over all locations completes. Null or empty input returns false without touching the
 * database.
 */
package com.galsavik.nbiotcommons.myLocation

import android.content.ContentValues
import com.google.gson.Gson
import com.galsavik.nbiotcommons.myLocation.entity.LocationsPOJO
import com.galsavik.nbiotcommons.utils.CommonUtils

class LocationManager {

    /**
     * Any exception, such as malformed JSON or a null locations list, is printed and makes the
     * result false. Rows written before the failure stay written.
     */
    fun parseLocations(json: String?): Boolean {

        var status = false
        try {
            if (json != null && json.length > 0) {

                val gson = Gson()
                val locationData =
                    gson.fromJson<LocationsPOJO>(json, LocationsPOJO::class.java)
                val locations = locationData.locations

                // One ContentValues is reused and cleared before each write, so keys from the
                // previous row don't carry over.
                val values = ContentValues()
                for (i in locations.indices) {
                    values.clear()
                    values.put("location_id", locations[i].locationId)
                    values.put("loc_name", locations[i].locationName)
                    values.put("loc_address", locations[i].locationAddress)
                    values.put("loc_type", locations[i].locationType)
                    values.put("loc_type", locations[i].locationType)
                    // Devices are relinked whichever way this returns. For example, a location
                    // with deviceIds [a, b] issues two updates, setting location_id on a and then
                    // on b.
                    val result = CommonUtils.databaseInterface.onRequestInsertLocation(values)

                    if (result != null) {
                        val deviceIds = locations[i].deviceIds
                        if (deviceIds != null && deviceIds.size > 0) {
                            for (j in deviceIds.indices) {
                                values.clear()
                                values.put("location_id", locations[i].locationId)
                                CommonUtils.databaseInterface.onRequestUpdateDeviceDetails(
                                    values,
                                    deviceIds[j]
                                )
                            }
                        }
                    } else {
                        val deviceIds = locations[i].deviceIds
                        if (deviceIds != null && deviceIds.size > 0) {
                            for (j in deviceIds.indices) {
                                values.clear()
                                values.put("location_id", locations[i].locationId)
                                CommonUtils.databaseInterface.onRequestUpdateDeviceDetails(
                                    values,
                                    deviceIds[j]
                                )
                            }
                        }
                    }
                }
                // Reached only after every location and its devices have been processed.
                status = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return status
    }
}
