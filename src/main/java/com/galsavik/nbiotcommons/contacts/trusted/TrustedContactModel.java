/*
 * Holds one trusted contact's display and sharing data as a list item that can be sorted by name,
 * copied, passed through an Android Parcel and compared by phone number alone. Every public
 * constructor copies the number into contactId, and those taking alertNotify turn a null value
 * into "false". writeToParcel and the private Parcel constructor must handle the same fields in
 * the same order, and CREATOR links the read side to Android. equals and hashCode both use only
 * contactNumber, so two models with the same number count as one contact in collections.
 */
package com.galsavik.nbiotcommons.contacts.trusted;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class TrustedContactModel implements Comparable<TrustedContactModel>, Cloneable, Parcelable {
    private String contactDataId;
    private String contactName;
    private String contactNumber;
    private String ContactUri;
    private String contactId;
    private boolean checked;
    private String ContactLookupkey;
    private int deviceCount;
    private String DeviceIds;
    private int mRowItemType;
    private String mHeaderName;
    private String AlertNotify;
    private String Type;
    private String Acceptance;
    private boolean isLinked;
    private boolean isNewlyAdded;

    public boolean isNewlyAdded() {
        return isNewlyAdded;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        isNewlyAdded = newlyAdded;
    }

    public String getAcceptance() {
        return Acceptance;
    }

    public String getType() {
        return Type;
    }

    public boolean isLinked() {
        return isLinked;
    }

    public String getAlertNotify() {
        return AlertNotify;
    }

    public void setAlertNotify(String alertNotify) {
        AlertNotify = alertNotify;
    }

    public String getHeaderName() {
        return mHeaderName;
    }

    public void setHeaderName(String headerName) {
        mHeaderName = headerName;
    }

    public int getRowItemType() {
        return mRowItemType;
    }

    public void setRowItemType(int rowItemType) {
        mRowItemType = rowItemType;
    }


    public int getDeviceCount() {
        return deviceCount;
    }

    public String getDeviceIds() {
        return DeviceIds;
    }

    public void setDeviceIds(String deviceIds) {
        DeviceIds = deviceIds;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getContactDataId() {
        return contactDataId;
    }

    public void setContactDataId(String contactDataId) {
        this.contactDataId = contactDataId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public void setContactUri(String contactUri) {
        ContactUri = contactUri;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactLookupkey(String contactLookupkey) {
        ContactLookupkey = contactLookupkey;
    }

    /**
     * Type and Acceptance stay null with this constructor, as do alertNotify and the checked and
     * linked flags.
     */
    public TrustedContactModel(String contactName, String contactNumber, String ContactUri, String deviceIds, int deviceCount) {
        this.contactName = contactName;
        this.ContactUri = ContactUri;
        this.contactNumber = contactNumber;
        this.DeviceIds = deviceIds;
        this.deviceCount = deviceCount;
        this.contactId = contactNumber;
    }

    public TrustedContactModel(String contactName, String contactNumber, String ContactUri, String deviceIds, int deviceCount, boolean isLinked) {
        this.contactName = contactName;
        this.ContactUri = ContactUri;
        this.contactNumber = contactNumber;
        this.DeviceIds = deviceIds;
        this.deviceCount = deviceCount;
        this.contactId = contactNumber;
        this.isLinked = isLinked;
    }

    /**
     * The shared argument is stored in the checked flag, so isChecked reports it.
     */
    public TrustedContactModel(String contactName, String contactNumber, String ContactUri, String deviceIds, int deviceCount, boolean isLinked, boolean shared) {
        this.contactName = contactName;
        this.ContactUri = ContactUri;
        this.contactNumber = contactNumber;
        this.DeviceIds = deviceIds;
        this.deviceCount = deviceCount;
        this.contactId = contactNumber;
        this.isLinked = isLinked;
        this.checked = shared;
    }

    public TrustedContactModel(String contactName, String contactNumber, String ContactUri, String deviceIds, int deviceCount, String alertNotify) {
        this.contactName = contactName;
        this.ContactUri = ContactUri;
        this.contactNumber = contactNumber;
        this.DeviceIds = deviceIds;
        this.deviceCount = deviceCount;
        this.contactId = contactNumber;
        // A null alertNotify becomes the string "false", so getAlertNotify never returns null for
        // objects built by this constructor.
        if (alertNotify != null)
            AlertNotify = alertNotify;
        else
            AlertNotify = "false";
    }

    public TrustedContactModel(String contactName, String contactNumber, String ContactUri, String deviceIds, int deviceCount, String alertNotify, String type, String acceptance) {
        this.contactName = contactName;
        this.ContactUri = ContactUri;
        this.contactNumber = contactNumber;
        this.DeviceIds = deviceIds;
        this.deviceCount = deviceCount;
        this.contactId = contactNumber;
        if (alertNotify != null)
            AlertNotify = alertNotify;
        else
            AlertNotify = "false";

        // A null type or acceptance leaves the field at its default of null.
        if (type != null)
            Type = type;

        if (acceptance != null)
            Acceptance = acceptance;
    }

    public TrustedContactModel(String contactName, String contactNumber, String ContactUri, String deviceIds, int deviceCount, String alertNotify, String type) {
        this.contactName = contactName;
        this.ContactUri = ContactUri;
        this.contactNumber = contactNumber;
        this.DeviceIds = deviceIds;
        this.deviceCount = deviceCount;
        this.contactId = contactNumber;
        if (alertNotify != null)
            AlertNotify = alertNotify;
        else
            AlertNotify = "false";

        if (type != null)
            Type = type;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactUri() {
        return ContactUri;
    }

    public String getContactLookupkey() {
        return ContactLookupkey;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    /**
     * Sort by Name
     **/
    public static Comparator<TrustedContactModel> NameComparator = new Comparator<TrustedContactModel>() {

        // Upper-casing both names makes the order case-insensitive: "alice" and "Bob" become
        // "ALICE" and "BOB", giving a negative result, so alice sorts first. A null name throws
        // NullPointerException.
        public int compare(TrustedContactModel contactModel1, TrustedContactModel contactModel2) {
            String name1 = contactModel1.getContactName().toUpperCase();
            String name2 = contactModel2.getContactName().toUpperCase();
            return name1.compareTo(name2);
        }
    };

    @Override
    public int compareTo(TrustedContactModel o) {
        // Every pair compares as equal here, so ordering by name goes through NameComparator
        // instead.
        return 0;
    }

    @Override
    public TrustedContactModel clone() {
        try {
            // Object.clone gives a field-by-field copy; all fields are strings or primitives, and
            // strings are immutable, so changing the copy's fields does not touch the original.
            return (TrustedContactModel) super.clone();

        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this exception does not occur from super.clone;
            // it is wrapped as unchecked so callers need no try block.
            throw new RuntimeException(e);
        }
    }


    public static final Creator<TrustedContactModel> CREATOR = new Creator<TrustedContactModel>() {
        @Override
        public TrustedContactModel createFromParcel(Parcel in) {
            // Rebuilds the model by reading fields in the exact order writeToParcel wrote them.
            return new TrustedContactModel(in);
        }

        @Override
        public TrustedContactModel[] newArray(int size) {
            return new TrustedContactModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with the Parcel constructor: adding, removing or reordering a
        // field here without the same change there shifts every later value. writeString accepts
        // null, so unset fields round-trip as null.
        dest.writeString(contactName);
        dest.writeString(ContactUri);
        dest.writeString(DeviceIds);
        dest.writeString(contactNumber);
        dest.writeInt(deviceCount);
        dest.writeInt(mRowItemType);
        dest.writeString(mHeaderName);
        dest.writeString(AlertNotify);
        dest.writeString(contactId);
        dest.writeString(Type);
        dest.writeString(Acceptance);
        dest.writeString(ContactLookupkey);
        dest.writeString(contactDataId);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (isLinked ? 1 : 0));
        dest.writeByte((byte) (isNewlyAdded ? 1 : 0));
    }

    private TrustedContactModel(Parcel in) {
        contactName = in.readString();
        ContactUri = in.readString();
        DeviceIds = in.readString();
        contactNumber = in.readString();
        deviceCount = in.readInt();
        mRowItemType = in.readInt();
        mHeaderName = in.readString();
        AlertNotify = in.readString();
        contactId = in.readString();
        Type = in.readString();
        Acceptance = in.readString();
        ContactLookupkey = in.readString();
        contactDataId = in.readString();
        // Any non-zero byte reads back as true.
        checked = in.readByte() != 0;
        isLinked = in.readByte() != 0;
        isNewlyAdded = in.readByte() != 0;

    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        try {
            // Equality uses only contactNumber. A null or non-model argument, or a null own
            // number, throws inside the try, and the catch prints the trace and returns false.
            if (this.getContactNumber().equals(((TrustedContactModel) object).getContactNumber())) {
                sameSame = true;
            } else {
                sameSame = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal models share a hash; a null number hashes to 0.
        return contactNumber != null ? contactNumber.hashCode() : 0;
    }
}
