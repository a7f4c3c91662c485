package com.galsavik.nbiotcommons.myLocation.entity;

/**
 * Gson root of the getlocation response.
 */
public class LocationsPOJO {
    /**
     * Null, not empty, when the response has no locations key.
     */
    private Locations[] locations;

    public Locations[] getLocations() {
        return locations;
    }
}
