/*
 * Read-only record of one shared device: device id, common name, IMEI, IMSI, battery status, type,
 * rmn and application version, each a String behind a getter. With no setters or constructor,
 * values stay null unless filled reflectively.
 */
package com.galsavik.nbiotcommons.devices.entity;

/**
 * The type Shared devices.
 */
public class SharedDevices {
    private String device_id;

    private String common_name;

    private String imei;

    private String imsi;

    private String battery_status;

    private String type;

    private String rmn;

    private String application_version;

    public String getDevice_id() {
        return device_id;
    }

    public String getCommon_name() {
        return common_name;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getBattery_status() {
        return battery_status;
    }

    public String getType() {
        return type;
    }

    public String getRmn() {
        return rmn;
    }

    public String getApplication_version() {
        return application_version;
    }
}
