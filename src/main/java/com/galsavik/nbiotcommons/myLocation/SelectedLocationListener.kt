package com.galsavik.nbiotcommons.myLocation

/**
 * Receives the id of the location the user picked; the id may be null.
 */
interface SelectedLocationListener {
    fun onSelectedLocation(locationId: String?)
}
