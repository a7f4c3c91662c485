package com.galsavik.nbiotcommons.myLocation

/**
 * Mutable holder of a location's id, name, address and picture, all nullable.
 */
class LocationPojo {
    var id: String? = null
    var name: String? = null
    var address: String? = null
    var picture: String? = null
}
