package com.galsavik.nbiotcommons.devices.entity;

/**
 * The type Installed devices.
 */
public class InstalledDevices {
    /**
     * Every field is kept as text, including ones that look numeric such as trustedContactsSize
     * and signal_strenth. Nothing here parses, trims or range-checks them, and any of them may be
     * null.
     */
    private String alert_flag;

    private String serialNo;

    private String battery_status;

    private String customer_id;

    private String signal_strenth;

    private String last_seen;

    private String rmn;

    private String trustedContactsSize;

    /**
     * device_id and imei are separate fields. Nothing here ties one to the other or checks that
     * either is set.
     */
    private String device_id;

    private String installationStatus;

    private String imei;

    private String imsi;

    private String firmware_version;

    private String type;

    private String common_name;

    private String application_version;

    /**
     * Gets alert flag.
     *
     * @return the alert flag
     */
    public String getAlert_flag() {
        return alert_flag;
    }

    /**
     * Sets alert flag.
     *
     * @param alert_flag the alert flag
     */
    public void setAlert_flag(String alert_flag) {
        // Setters store the value as given, with no checks, so each call replaces the previous
        // value, null included.
        this.alert_flag = alert_flag;
    }

    /**
     * Gets serial no.
     *
     * @return the serial no
     */
    public String getSerialNo() {
        return serialNo;
    }

    /**
     * Sets serial no.
     *
     * @param serialNo the serial no
     */
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Get battery status string.
     *
     * @return the string
     */
    public String getBatteryStatus() {
        // The getter is named getBatteryStatus while the setter is setBattery_status. Both still
        // read and write the single battery_status field, so anything that pairs accessors by name
        // sees two different property names.
        return battery_status;
    }

    /**
     * Sets battery status.
     *
     * @param battery_status the battery status
     */
    public void setBattery_status(String battery_status) {
        this.battery_status = battery_status;
    }

    /**
     * Gets customer id.
     *
     * @return the customer id
     */
    public String getCustomer_id() {
        return customer_id;
    }

    /**
     * Sets customer id.
     *
     * @param customer_id the customer id
     */
    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    /**
     * Gets signal strenth.
     *
     * @return the signal strenth
     */
    public String getSignal_strenth() {
        // The accessor names keep the field's own spelling, signal_strenth.
        return signal_strenth;
    }

    /**
     * Sets signal strenth.
     *
     * @param signal_strenth the signal strenth
     */
    public void setSignal_strenth(String signal_strenth) {
        this.signal_strenth = signal_strenth;
    }

    /**
     * Gets last seen.
     *
     * @return the last seen
     */
    public String getLast_seen() {
        return last_seen;
    }

    /**
     * Sets last seen.
     *
     * @param last_seen the last seen
     */
    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    /**
     * Gets rmn.
     *
     * @return the rmn
     */
    public String getRmn() {
        return rmn;
    }

    /**
     * Sets rmn.
     *
     * @param rmn the rmn
     */
    public void setRmn(String rmn) {
        this.rmn = rmn;
    }

    /**
     * Gets trusted contacts size.
     *
     * @return the trusted contacts size
     */
    public String getTrustedContactsSize() {
        return trustedContactsSize;
    }

    /**
     * Sets trusted contacts size.
     *
     * @param trustedContactsSize the trusted contacts size
     */
    public void setTrustedContactsSize(String trustedContactsSize) {
        this.trustedContactsSize = trustedContactsSize;
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    public String getDevice_id() {
        return device_id;
    }

    /**
     * Sets device id.
     *
     * @param device_id the device id
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Gets installation status.
     *
     * @return the installation status
     */
    public String getInstallationStatus() {
        return installationStatus;
    }

    /**
     * Sets installation status.
     *
     * @param installationStatus the installation status
     */
    public void setInstallationStatus(String installationStatus) {
        this.installationStatus = installationStatus;
    }

    /**
     * Gets imei.
     *
     * @return the imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * Sets imei.
     *
     * @param imei the imei
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Gets imsi.
     *
     * @return the imsi
     */
    public String getImsi() {
        return imsi;
    }

    /**
     * Sets imsi.
     *
     * @param imsi the imsi
     */
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * Gets firmware version.
     *
     * @return the firmware version
     */
    public String getFirmware_version() {
        return firmware_version;
    }

    /**
     * Sets firmware version.
     *
     * @param firmware_version the firmware version
     */
    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    /**
     * Get type string.
     *
     * @return the string
     */
    public String getType() {
        return type;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets common name.
     *
     * @return the common name
     */
    public String getCommon_name() {
        return common_name;
    }

    /**
     * Sets common name.
     *
     * @param common_name the common name
     */
    public void setCommon_name(String common_name) {
        this.common_name = common_name;
    }

    /**
     * Gets application version.
     *
     * @return the application version
     */
    public String getApplication_version() {
        return application_version;
    }

    /**
     * Sets application version.
     *
     * @param application_version the application version
     */
    public void setApplication_version(String application_version) {
        this.application_version = application_version;
    }

    @Override
    public String toString() {
        // Only device_id through application_version are printed. alert_flag, serialNo,
        // battery_status, customer_id, signal_strenth, last_seen, rmn and trustedContactsSize
        // never appear in this output. Null fields print as "null".
        return "ClassPojo [device_id = " + device_id + ", installationStatus = " + installationStatus + ", imei = " + imei + ", imsi = " + imsi + ", firmware_version = " + firmware_version + ", type = " + type + ", common_name = " + common_name + ", application_version = " + application_version + "]";
    }
}
