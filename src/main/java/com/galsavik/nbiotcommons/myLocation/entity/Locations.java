/*
 * Read-only location entry holding id, name, address and type as strings plus an array of device
 * ids. It has getters only, so values are set only reflectively.
 */
package com.galsavik.nbiotcommons.myLocation.entity;

/**
 * One location of the getlocation response.
 */
public class Locations {
    private String locationId;

    private String locationName;

    private String locationAddress;

    private String locationType;

    private String[] deviceIds;

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getLocationType() {
        return locationType;
    }

    public String[] getDeviceIds() {
        return deviceIds;
    }
}
