/*
 * Read-only record of one device awaiting installation: device id, common name, IMEI, IMSI,
 * installation status, type, application version and serial number, all strings. With getters only
 * and no setters or constructor, each field stays null unless filled reflectively.
 */
package com.galsavik.nbiotcommons.devices.entity;

/**
 * The type Readyto install devices.
 */
public class ReadytoInstallDevices {
    private String device_id;

    private String common_name;

    private String imei;

    private String imsi;

    private String installationStatus;

    private String type;

    private String application_version;

    private String serialNo;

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

    public String getInstallationStatus() {
        return installationStatus;
    }

    public String getType() {
        return type;
    }

    public String getApplication_version() {
        return application_version;
    }

    public String getSerialNo() {
        return serialNo;
    }
}
