package com.quavozo.smartthings.subscription;

/**
 * A device of the subscription list: name, type, two detail lines
 * (location name and address, or serial number and IMEI) and its id.
 */
public class SubscriptionModel {
    private String name;
    private String type;
    /**
     * Holds either the location name or the serial number; detail2 holds the matching address or
     * IMEI.
     */
    private String detail1;
    private String detail2;
    private String deviceId;

    public SubscriptionModel(String name, String type, String detail1, String detail2, String deviceId) {
        this.name = name;
        this.type = type;
        this.detail1 = detail1;
        this.detail2 = detail2;
        this.deviceId = deviceId;
    }
}
