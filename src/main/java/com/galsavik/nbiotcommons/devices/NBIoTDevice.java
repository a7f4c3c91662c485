/*
 * A Parcelable list entry that is either a header row or a device. A header row carries the list
 * entry type with header and subheader text. A device carries serial number, IMEI, purchase date,
 * installation status, display name, id and type. The fields are package-private, so code in this
 * package fills them and other code reads them through the public getters.
 */
package com.galsavik.nbiotcommons.devices;

import android.os.Parcel;
import android.os.Parcelable;

public class NBIoTDevice implements Parcelable {

    String serialNumber = null;
    String deviceIMEI = null;
    String purchaseDate = null;
    String installationStatus = null;
    String deviceDisplayName = null;
    String deviceId = null;
    int deviceType ;


    /**
     * AdapterMyDevices treats 0 as a header row and any other value as a device row.
     */
    int listEntryType;

    String headerText;
    String subHeaderText;

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Used for header rows. All device fields stay null and deviceType stays 0.
     */
    public NBIoTDevice(int type, String title, String subTitle) {
        this.listEntryType = type;
        this.headerText = title;
        this.subHeaderText = subTitle;
    }

    public int getListEntryType() {
        return listEntryType;
    }

    public String getHeaderMessage() {
        return headerText;
    }

    public String getSubHeaderMessage() {
        return subHeaderText;
    }

    /**
     * Reads two ints and then eight strings, in exactly the order writeToParcel writes them. A new
     * field has to go in the same position in both methods, or every later value is read into the
     * wrong field.
     */
    protected NBIoTDevice(Parcel in) {
        deviceType = in.readInt();
        listEntryType = in.readInt();
        headerText = in.readString();
        subHeaderText = in.readString();
        serialNumber = in.readString();
        deviceIMEI = in.readString();
        purchaseDate = in.readString();
        installationStatus = in.readString();
        deviceDisplayName = in.readString();
        deviceId = in.readString();
    }

    /**
     * Every field keeps its default, so listEntryType is 0 and the adapter would show this entry
     * as a header unless the type is changed.
     */
    public NBIoTDevice() {

    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getInstallationState() {
        return installationStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeInt(listEntryType);
        dest.writeString(headerText);
        dest.writeString(subHeaderText);
        dest.writeString(serialNumber);
        dest.writeString(deviceIMEI);
        dest.writeString(purchaseDate);
        dest.writeString(installationStatus);
        dest.writeString(deviceDisplayName);
        dest.writeString(deviceId);
    }

    /**
     * Parcelable requires this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NBIoTDevice> CREATOR = new Creator<NBIoTDevice>() {
        @Override
        public NBIoTDevice createFromParcel(Parcel in) {
            return new NBIoTDevice(in);
        }

        @Override
        public NBIoTDevice[] newArray(int size) {
            return new NBIoTDevice[size];
        }
    };

    public String getDeviceIMEI() {
        return deviceIMEI;
    }
}
