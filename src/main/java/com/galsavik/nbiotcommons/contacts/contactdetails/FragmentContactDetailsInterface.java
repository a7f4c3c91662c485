/*
 * Callbacks the contact-details fragment makes to its host: linking devices, saving a local alert
 * update, and building the alert-preference and removal request strings.
 */
package com.galsavik.nbiotcommons.contacts.contactdetails;

import android.content.ContentValues;

import com.galsavik.nbiotcommons.devices.NBIoTDevice;

import java.util.ArrayList;

public interface FragmentContactDetailsInterface {

    void onLinkNewDevice(ArrayList<NBIoTDevice> mDeviceModels);

    int onUpdateTrustedContact(ContentValues contentValues, String contactId);

    String onPrepareRequestUpdateTrustedContactAlertPreference(String alertNotification, String contactId);

    String onPrepareRequestRemoveTrustedContact(String number);
}
