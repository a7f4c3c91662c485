/*
 * Holds one device entry (its id, name, description, location and type, plus a mutable checked
 * flag) and carries it between Android components as a Parcelable. Equality and hashing use only
 * the id, so collections treat two entries with the same id as one whatever their checked state.
 */
package com.quavozo.smartthings.contacts.selectdevices;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceModel implements Comparable<DeviceModel>, Cloneable, Parcelable {

    /**
     * Android rebuilds instances through this factory. It relies on the private Parcel constructor
     * reading fields in the same order that writeToParcel writes them.
     */
    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel in) {
            return new DeviceModel(in);
        }

        @Override
        public DeviceModel[] newArray(int size) {
            return new DeviceModel[size];
        }
    };
    private String deviceName;
    private String deviceDesc;
    private String DeviceId;
    private String DeviceLoc;
    private String deviceType;
    private boolean isChecked;

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public String getDeviceLoc() {
        return DeviceLoc;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Only "true" in any letter case sets the flag, so "TRUE" gives true. Null or any other text,
     * such as "yes", leaves it false.
     */
    public DeviceModel(String _id, String deviceName, String deviceDesc, String loc, String checked, String dType) {
        this.deviceName = deviceName;
        this.deviceDesc = deviceDesc;
        this.DeviceLoc = loc;
        if ("true".equalsIgnoreCase(checked)) {
            this.isChecked = true;
        } else {
            this.isChecked = false;
        }
        this.deviceType = dType;
        this.DeviceId = _id;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getDeviceId() {
        return this.DeviceId;
    }

    @Override
    public int compareTo(DeviceModel deviceModel) {
        return 0;
    }

    public void setChecked(boolean val) {
        this.isChecked = val;
    }

    /**
     * Shallow copy: the immutable String fields are shared and the checked flag is copied by
     * value, so toggling a clone leaves the original alone.
     */
    @Override
    public DeviceModel clone() {
        try {
            return (DeviceModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceDesc);
        dest.writeString(DeviceLoc);
        dest.writeString(DeviceId);
        dest.writeString(deviceType);
        // The flag is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
        // checked.
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    private DeviceModel(Parcel in) {
        deviceName = in.readString();
        deviceDesc = in.readString();
        DeviceLoc = in.readString();
        DeviceId = in.readString();
        deviceType = in.readString();
        isChecked = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        DeviceModel c = (DeviceModel) o;
        if (this.DeviceId.equals(c.DeviceId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return DeviceId != null ? DeviceId.hashCode() : 0;
    }
}
