/*
 * Holds one row of a sectioned device list. Rows with rowType 0 use headerTitle, and rows with
 * rowType 1 use the device fields. The fields are filled through one setter each.
 */
package com.quavozo.smartthings.myDevices.adapter;

/**
 * A row of the sectioned "My devices" list: a header (rowType 0) or a device (rowType 1).
 */
public class MyDevicesPojo {
    /**
     * The row kind, 0 for a header and 1 for a device. Nothing here checks that it has one of
     * these values.
     */
    private int rowType;
    private String headerTitle;
    private String displayName;
    private String deviceId;
    private String IMEI;
    private String serialNumber;
    private String purchaseDate;
    private String type;
    private String installationStatus;
    private String locationName;

    /**
     * Sets the row kind. The value decides which of the other fields a row is meant to carry.
     */
    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setInstallationStatus(String installationStatus) {
        this.installationStatus = installationStatus;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
