/*
 * Operations an implementer supplies for trusted contacts and their devices, using Android
 * ContentValues for writes that return an int and Cursor for reads. Contacts are addressed by
 * number or by a selection string, and devices by device id.
 */
package com.galsavik.nbiotcommons.contacts.trusted;

import android.content.ContentValues;
import android.database.Cursor;

public interface TrustedContactManagerInterface {

    int onRequestUpdateTrustedContact(ContentValues values, String number);

    int onRequestRemoveTrustedContact(String number);

    Cursor onRequestContactDetails(String selection);

    Cursor onRequestGetTrustedContactIds(String selection);

    int onRequestAddTrustedContact(ContentValues values);

    Cursor onRequestGetDeviceDetails(String deviceId);

    int onRequestUpdateDeviceDetails(ContentValues values, String deviceId);

    Cursor onRequestGetAllDevices();
}
