/*
 * Holds one row of a device list: a header, a notification, or a device with its identity, status,
 * location and alert details. Each constructor fills only the fields its kind of row uses and
 * leaves the rest at their defaults, and most also set the inherited listEntryType. Rows can be
 * shallow-cloned, compared by device id, and passed through an Android Parcel. super.writeToParcel
 * writes the inherited state, this class appends its own fields, and the Parcel constructor reads
 * both back in that same order.
 */
package com.galsavik.nbiotcommons.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.nbiotcommons.utils.CommonUtils;

public class HomeSecureModel extends NBIoTDevice implements Cloneable, Comparable<HomeSecureModel>, Parcelable {

    private String deviceLocationName;
    private String deviceLocationAddress;
    /**
     * Selection flag; the six-argument constructor sets it from isTrustedDevice and setChecked
     * changes it later.
     */
    private boolean isChecked;
    private int advertiseId;
    private String deviceAddresType;
    private String deviceDesc, deviceCurrentStatus, notificationId, notificationContent, batteryStatus, lastSeen;
    private boolean deviceAlertSwitch;

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * isChecked becomes true only for the text true in any letter case; null or any other text
     * gives false.
     */
    public HomeSecureModel(String deviceId, String deviceName, String deviceDesc,String deviceLocationName, String isTrustedDevice, int deviceType) {
        this.deviceDisplayName = deviceName;
        this.deviceDesc = deviceDesc;
        this.deviceLocationName = deviceLocationName;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        if ("true".equalsIgnoreCase(isTrustedDevice)) {
            isChecked = true;
        } else {
            isChecked = false;
        }
    }

    /**
     * Notification row: only entry type, notification id and content are set, so deviceId stays
     * null and equals matches it only to itself.
     */
    public HomeSecureModel(int listItemType, String notificationId, String notificationContent) {
        this.listEntryType = listItemType;
        this.notificationId = notificationId;
        this.notificationContent = notificationContent;
    }

    /**
     * Header row carrying an advertise id; headerName and containOf go into the inherited header
     * and subheader text.
     */
    public HomeSecureModel(int listItemType, int advertiseId, String headerName, String containOf) {
        this.listEntryType = listItemType;
        this.advertiseId = advertiseId;
        this.headerText = headerName;
        this.subHeaderText = containOf;
    }

    /**
     * Device row in the form DevicesManager builds; deviceType is set from
     * CommonUtils.INSTANCE.getAppName(), so every row built here shares that app-wide value.
     */
    public HomeSecureModel(int listEntryType, String deviceId, String deviceIMEI, String serialNumber,
                           String purchasedDate, String deviceStatus, String deviceDisplayName,
                           String deviceLocationName, String deviceLocationAddress, String deviceTypeName) {
        this.listEntryType = listEntryType;
        this.deviceId = deviceId;
        this.deviceIMEI = deviceIMEI;
        this.serialNumber = serialNumber;
        this.purchaseDate = purchasedDate;
        this.installationStatus = deviceStatus;
        this.deviceDisplayName = deviceDisplayName;
        this.deviceLocationName = deviceLocationName;
        this.deviceLocationAddress = deviceLocationAddress;
        this.deviceType = CommonUtils.INSTANCE.getAppName();
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Device row that also carries last-seen time, alert switch and battery status; deviceType
     * again comes from CommonUtils.INSTANCE.getAppName().
     */
    public HomeSecureModel(int listEntryType, String deviceId, String deviceIMEI, String purchasedDate,
                           String deviceStatus, String deviceDisplayName, String deviceLocationName,
                           String deviceLocationAddress, String lastSeenTime, boolean deviceAlertSwitch,
                           String batteryStatus) {
        this.listEntryType = listEntryType;
        this.deviceId = deviceId;
        this.deviceIMEI = deviceIMEI;
        this.purchaseDate = purchasedDate;
        this.installationStatus = deviceStatus;
        this.deviceDisplayName = deviceDisplayName;
        this.deviceLocationName = deviceLocationName;
        this.deviceLocationAddress = deviceLocationAddress;
        this.lastSeen = lastSeenTime;
        this.deviceAlertSwitch = deviceAlertSwitch;
        this.batteryStatus = batteryStatus;
        this.deviceType = CommonUtils.INSTANCE.getAppName();
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public HomeSecureModel clone() {
        try {
            return (HomeSecureModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj || obj instanceof HomeSecureModel && deviceId != null && deviceId.equals(((HomeSecureModel) obj).deviceId)) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(HomeSecureModel model) {

        return 0;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public boolean isDeviceAlertSwitch() {
        return deviceAlertSwitch;
    }

    public String getDeviceCurrentStatus() {
        return deviceCurrentStatus;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getAdvertiseId() {
        return advertiseId;
    }

    public String getDeviceAddresType() {
        return deviceAddresType;
    }

    public static Creator<HomeSecureModel> getCREATOR() {
        return CREATOR;
    }

    public String getDeviceLocationName() {
        return deviceLocationName;
    }

    public String getDeviceLocationAddress() {
        return deviceLocationAddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.deviceDisplayName);
        dest.writeString(this.deviceDesc);
        dest.writeString(this.deviceLocationName);
        dest.writeString(this.deviceLocationAddress);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.deviceId);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.listEntryType);
        dest.writeString(this.headerText);
        dest.writeString(this.subHeaderText);
        dest.writeString(this.serialNumber);
        dest.writeString(this.deviceIMEI);
        dest.writeString(this.purchaseDate);
        dest.writeString(this.installationStatus);
        dest.writeString(this.deviceDisplayName);
        dest.writeString(this.deviceId);
        dest.writeString(this.notificationId);
        dest.writeString(this.notificationContent);
        dest.writeString(this.batteryStatus);
        dest.writeString(this.lastSeen);
        dest.writeByte(deviceAlertSwitch ? (byte) 1 : (byte) 0);
        dest.writeInt(this.advertiseId);
    }

    /**
     * Reads back in the order writeToParcel wrote; where a field such as deviceDisplayName or
     * deviceId comes twice, the later read is the one kept.
     */
    protected HomeSecureModel(Parcel in) {
        super(in);
        this.deviceDisplayName = in.readString();
        this.deviceDesc = in.readString();
        this.deviceLocationName = in.readString();
        this.deviceLocationAddress = in.readString();
        this.isChecked = in.readByte() != 0;
        this.deviceId = in.readString();
        this.deviceType = in.readInt();
        this.listEntryType = in.readInt();
        this.headerText = in.readString();
        this.subHeaderText = in.readString();
        this.serialNumber = in.readString();
        this.deviceIMEI = in.readString();
        this.purchaseDate = in.readString();
        this.installationStatus = in.readString();
        this.deviceDisplayName = in.readString();
        this.deviceId = in.readString();
        this.notificationId = in.readString();
        this.notificationContent = in.readString();
        this.batteryStatus = in.readString();
        this.lastSeen = in.readString();
        this.deviceAlertSwitch = in.readByte() != 0;
        this.advertiseId = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild instances;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<HomeSecureModel> CREATOR = new Creator<HomeSecureModel>() {
        @Override
        public HomeSecureModel createFromParcel(Parcel source) {
            return new HomeSecureModel(source);
        }

        @Override
        public HomeSecureModel[] newArray(int size) {
            return new HomeSecureModel[size];
        }
    };

    @Override
    public String getInstallationState() {
        return this.installationStatus;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }
}
