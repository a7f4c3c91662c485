/*
 * Builds JSON request bodies for trusted-contact server calls and keeps the local trusted-contact
 * and device tables in step through the shared DatabaseInterface. Each request builder stamps the
 * signed-in user's mobile and auth_token from AppSharedPreference and returns the serialized
 * string, or null if anything throws. On the storage side, a device row's contact_ids and a
 * contact row's device_ids are comma-separated lists. The link, unlink, update, remove and parse
 * methods edit those lists so that a device names its contacts and a contact names its devices.
 * Readers turn cursor rows into TrustedContactModel or HomeSecureModel objects, including a
 * header-and-row list for one device's screen. Exceptions are caught and printed in nearly every
 * method, so callers mostly see null, an empty list or no change rather than an error.
 */
package com.galsavik.nbiotcommons.contacts.trusted;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.ContactModel;
import com.galsavik.nbiotcommons.contacts.trusted.entity.TrustedContactsPojo;
import com.galsavik.nbiotcommons.contacts.trusted.entity.Trustees;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.galsavik.nbiotcommons.utils.DatabaseInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state beyond the database handle, so each call reads fresh values from preferences and
 * tables and instances are interchangeable.
 */
public class TrustedContactManager {

    /**
     * Read once when the manager is built, so a later reassignment of
     * CommonUtils.databaseInterface is not seen through this field; getAllNonTrustedContacts reads
     * the static directly on each call instead. If it is null at construction, each method using
     * it throws inside its try block and falls back to its default result or does nothing.
     */
    private DatabaseInterface mDatabaseInterface = CommonUtils.databaseInterface;

    /**
     * Body for switching app alerts for one contact. Here alertEnableStatus is sent exactly as
     * given, unlike the add builders, which normalize it to "true" or "false". Missing preferences
     * are sent as empty strings rather than left out.
     */
    public String prepareUpdateTrustedContactNotifyRequest(String alertEnableStatus, String contactRmn) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonObject.put("contact_number", contactRmn);
            jsonObject.put("isAppAlertEnabled", alertEnableStatus);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The contact number goes out unchanged here, while prepareRequestAddTrustedContact keeps only
     * its last ten characters; contact_mail is always an empty string.
     */
    public String prepareAddTrustedContactRquestBody(String contactNumber, String contactName, String isAppAlertEnabled) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonObject.put("contact_number", contactNumber);
            jsonObject.put("contact_name", contactName);
            jsonObject.put("contact_mail", "");
            // Any value other than a case-insensitive "true" maps to "false". For example, "TRUE"
            // gives "true" and "yes" gives "false". A null argument throws, so the method returns
            // null.
            if (isAppAlertEnabled.equalsIgnoreCase("true")) {
                jsonObject.put("isAppAlertEnabled", "true");
            } else {
                jsonObject.put("isAppAlertEnabled", "false");
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends rmn and acceptance exactly as passed, next to the user's own mobile and auth_token.
     */
    public String prepareTrustedContactAcceptanceRequest(String rmn, String status) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rmn", rmn);
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonObject.put("acceptance", status);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a flat list for one device's trusted-contact screen: header rows of type 0 mixed with
     * contact rows of type 1. Contacts named in the device's contact_ids come first, under the
     * linked header, with the last constructor flag true. The rest follow under the general header
     * with the flag false. An empty list results when the contacts query has no rows. On any
     * exception, the rows added so far are returned.
     */
    public ArrayList<TrustedContactModel> getLinkedNonLinkedtrustedContacts(String deviceId) {
        ArrayList<TrustedContactModel> basicArrayList = new ArrayList<>();
        try {
            Cursor linkeddevicesCursor = null, trustedContactsCursor = null;
            // Only the first device row is read; its contact_ids holds the numbers already linked
            // to this device.
            linkeddevicesCursor = mDatabaseInterface.onRequestGetDeviceDetails(deviceId);
            ArrayList<String> linkedContactNumbers = new ArrayList<>();
            if (linkeddevicesCursor != null && linkeddevicesCursor.moveToFirst()) {
                String contactNumbers = linkeddevicesCursor.getString(linkeddevicesCursor.getColumnIndex("contact_ids"));
                if (contactNumbers != null && contactNumbers.length() > 0) {
                    // Split without removing spaces, so a stored value like "111, 222" yields "
                    // 222", which will not equal a c_number of "222". The link and unlink methods
                    // store lists with spaces removed.
                    linkedContactNumbers = new ArrayList<>(Arrays.asList(contactNumbers.split(",")));
                } else {
                    linkedContactNumbers.clear();
                }
            }
            trustedContactsCursor = mDatabaseInterface.onRequestGetTrustedContacts("accepted");
            if (trustedContactsCursor != null && trustedContactsCursor.moveToFirst()) {
                // Two layouts: when the device has linked numbers, there is a linked section and
                // possibly an other section; when it has none, there is a single section.
                if (linkedContactNumbers.size() > 0) {
                    // Header rows carry only a header name and row type 0; contact rows use row
                    // type 1. The linked header is added before any matching, so it appears
                    // whenever contact_ids is non-empty, even if no cursor row matches.
                    TrustedContactModel othertrustedContactModel = new TrustedContactModel("", "", "", "", 0);
                    othertrustedContactModel.setHeaderName(CommonUtils.context.getResources().getString(R.string.linked_trusted_contacts));
                    othertrustedContactModel.setRowItemType(0);
                    basicArrayList.add(othertrustedContactModel);
                    do {
                        // Rows whose c_number is in the device's list become linked rows; the
                        // acceptance column is not checked in this pass.
                        if (linkedContactNumbers.contains(trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")))) {
                            TrustedContactModel trustedContactModel = new TrustedContactModel(
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_name")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("thumbnail")),
                                    "", 0, true);
                            trustedContactModel.setRowItemType(1);
                            basicArrayList.add(trustedContactModel);
                        }

                    } while (trustedContactsCursor.moveToNext());

                    // moveToFirst rewinds the cursor for a second pass. The second section appears
                    // only when the cursor has more rows than the device has linked numbers. For
                    // example, 3 rows against contact_ids "111,222" gives 3 > 2, so it is built;
                    // with 2 rows it is skipped entirely.
                    if (trustedContactsCursor.moveToFirst() && trustedContactsCursor.getCount() > linkedContactNumbers.size()) {

                        TrustedContactModel trustedContactModel = new TrustedContactModel("", "", "", "", 0);
                        trustedContactModel.setHeaderName(CommonUtils.context.getResources().getString(R.string.trusted_contacts));
                        trustedContactModel.setRowItemType(0);
                        basicArrayList.add(trustedContactModel);

                        do {
                            // Rows still marked "sent" or "rejected" are left out, as are numbers
                            // already shown in the linked section. A null acceptance value throws,
                            // which ends the method and returns the list built so far.
                            if (!trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("sent") && !trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("rejected") && !linkedContactNumbers.contains(trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")))) {
                                TrustedContactModel nonlinkedtrustedContactModel = new TrustedContactModel(
                                        trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_name")),
                                        trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")),
                                        trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("thumbnail")),
                                        "", 0, false);
                                nonlinkedtrustedContactModel.setRowItemType(1);
                                basicArrayList.add(nonlinkedtrustedContactModel);
                            }

                        } while (trustedContactsCursor.moveToNext());
                    }
                } else if (trustedContactsCursor.moveToFirst()) {
                    TrustedContactModel trustedContactModel = new TrustedContactModel("", "", "", "", 0);
                    trustedContactModel.setHeaderName(CommonUtils.context.getResources().getString(R.string.trusted_contacts));
                    trustedContactModel.setRowItemType(0);
                    basicArrayList.add(trustedContactModel);
                    do {
                        if (!trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("sent") && !trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("rejected")) {
                            TrustedContactModel nonlinkedtrustedContactModel = new TrustedContactModel(
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_name")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("thumbnail")),
                                    "", 0, false);
                            nonlinkedtrustedContactModel.setRowItemType(1);
                            basicArrayList.add(nonlinkedtrustedContactModel);
                        }

                    } while (trustedContactsCursor.moveToNext());
                }
            }
            if (linkeddevicesCursor != null) {
                linkeddevicesCursor.close();
            }
            if (trustedContactsCursor != null) {
                trustedContactsCursor.close();
            }
            // This is the same list object that the catch block returns, so a failure part-way
            // still yields the rows added before it.
            return basicArrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return basicArrayList;
    }

    /**
     * Links one contact to several devices in a single call; deviceIds becomes a JSON array in
     * list order.
     */
    public String prepareAddTrustedContactAgainstDeviceRequestBody(String contactNumber, ArrayList<String> deviceIds) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonObject.put("contact_number", contactNumber);
            JSONArray deviceIdsArray = new JSONArray(deviceIds);
            jsonObject.put("deviceIds", deviceIdsArray);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Targets one contact-device pair, whereas prepareRequestRemoveTrustedContact names only the
     * contact.
     */
    public String prepareDeleteTrustedContact(String contactNumber, String deviceId) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonObject.put("contact_number", contactNumber);
            jsonObject.put("device_id", deviceId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Full body for saving a contact together with its device set: the trimmed number, the name,
     * the normalized alert flag and a deviceIds array.
     */
    public String prepareRequestUpdateDevicesAgainstTrustedContact(String contact_number, String contact_name, ArrayList<String> deviceIds, String isAppAlertEnabled) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            // Keeps only the last ten characters; for example, "+911234567890" becomes
            // "1234567890". A null or empty number passes through unchanged. A number shorter than
            // ten characters makes substring throw, so the method returns null.
            jsonObject.put("contact_number", contact_number != null && contact_number.length() > 0 ? contact_number.substring(contact_number.length() - 10) : contact_number);
            jsonObject.put("contact_name", contact_name);
            jsonObject.put("contact_mail", "");
            if (isAppAlertEnabled.equalsIgnoreCase("true")) {
                jsonObject.put("isAppAlertEnabled", "true");
            } else {
                jsonObject.put("isAppAlertEnabled", "false");
            }
            JSONArray deviceIdsArray = new JSONArray(deviceIds);
            jsonObject.put("deviceIds", deviceIdsArray);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same fields as prepareRequestUpdateDevicesAgainstTrustedContact except deviceIds, including
     * the ten-character trim of the number and the alert normalization.
     */
    public String prepareRequestAddTrustedContact(String contact_number, String contact_name, String isAppAlertEnabled) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonObject.put("contact_number", contact_number != null && contact_number.length() > 0 ? contact_number.substring(contact_number.length() - 10) : contact_number);
            jsonObject.put("contact_name", contact_name);
            jsonObject.put("contact_mail", "");
            if (isAppAlertEnabled.equalsIgnoreCase("true")) {
                jsonObject.put("isAppAlertEnabled", "true");
            } else {
                jsonObject.put("isAppAlertEnabled", "false");
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The number is sent untrimmed here, unlike the add builders.
     */
    public String prepareRequestRemoveTrustedContact(String contact_number) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonObject.put("contact_number", contact_number);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get contact details mapped with trusted contact table
     */
    public TrustedContactModel getContactDetails(String contact_number, String type) {
        // Reads the first row for the number and fills the eight-argument constructor. It passes
        // type through unchanged, sets the count argument to 0 and takes acceptance from the row.
        // It returns null when no row is found or any read throws.
        Cursor trusted_cursor = null;
        TrustedContactModel contactModel = null;
        try {
            trusted_cursor = mDatabaseInterface.onRequestGetTrustedContact(contact_number);
            if (trusted_cursor != null && trusted_cursor.moveToFirst()) {
                contactModel = new TrustedContactModel(
                        trusted_cursor.getString(trusted_cursor.getColumnIndex("c_name")),
                        trusted_cursor.getString(trusted_cursor.getColumnIndex("c_number")),
                        trusted_cursor.getString(trusted_cursor.getColumnIndex("thumbnail")),
                        trusted_cursor.getString(trusted_cursor.getColumnIndex("device_ids")), 0, trusted_cursor.getString(trusted_cursor.getColumnIndex("alert_notification")), type, trusted_cursor.getString(trusted_cursor.getColumnIndex("acceptance")));

            }
            return contactModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get devices mapped with trusted contact
     */

    public ArrayList<NBIoTDevice> getDevicesDetailsMappedWithTrustedContact(TrustedContactModel model) {
        Log.d("test", "getDevicesDetails() called with: model = [" + model + "]");
        Cursor deviceCursor;
        ArrayList<NBIoTDevice> mDevicesList = new ArrayList<>();
        try {
            // A null model or null device_ids gives an empty list. A value containing a comma is
            // split and each id is queried in turn. A value without a comma, including an empty
            // string, is queried whole as one id.
            if (model != null && model.getDeviceIds() != null) {
                if (model.getDeviceIds().contains(",")) {
                    String deviceIds[] = model.getDeviceIds().split(",");
                    for (String deviceId : deviceIds) {
                        deviceCursor = mDatabaseInterface.onRequestGetDeviceDetailsMappedWithTrustedContact(deviceId);
                        // Ids with no matching device row are skipped, so the result can be
                        // shorter than the id list. For example, "d1,d2,d3" with no row for d2
                        // yields two devices, in d1 then d3 order.
                        if (deviceCursor != null && deviceCursor.moveToFirst()) {
                            HomeSecureModel nbIoTDevice;
                            String disName = deviceCursor.getString(deviceCursor.getColumnIndex("dis_name"));
                            String locName = deviceCursor.getString(deviceCursor.getColumnIndex("loc_name"));
                            // Each device is keyed by the id taken from the list, not from the
                            // row. It uses dis_name, type, loc_name and alert_notification from
                            // the row and a fixed final argument of 1.
                            nbIoTDevice = new HomeSecureModel(deviceId, disName, deviceCursor.getString(deviceCursor.getColumnIndex("type")),
                                    locName, deviceCursor.getString(deviceCursor.getColumnIndex("alert_notification")), 1);
                            mDevicesList.add(nbIoTDevice);
                        }
                    }
                } else {
                    deviceCursor = mDatabaseInterface.onRequestGetDeviceDetailsMappedWithTrustedContact(model.getDeviceIds());
                    if (deviceCursor != null && deviceCursor.moveToFirst()) {
                        String disName = deviceCursor.getString(deviceCursor.getColumnIndex("dis_name"));
                        String locName = deviceCursor.getString(deviceCursor.getColumnIndex("loc_name"));
                        HomeSecureModel nbIoTDevice = new HomeSecureModel(model.getDeviceIds(), disName, deviceCursor.getString(deviceCursor.getColumnIndex("type")),
                                locName, deviceCursor.getString(deviceCursor.getColumnIndex("alert_notification")), 1);
                        mDevicesList.add(nbIoTDevice);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDevicesList;
    }

    /**
     * add trusted contact
     */

    public void addTrustedContact(TrustedContactModel model) {
        // Stores the number as both contact_id and c_number. Acceptance and device_ids are not set
        // by this overload.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("contact_id", model.getContactNumber());
            contentValues.put("c_number", model.getContactNumber());
            contentValues.put("c_name", model.getContactName());
            contentValues.put("alert_notification", model.getAlertNotify());
            mDatabaseInterface.onRequestAddTrustedContact(contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alert flag starts as "true" and acceptance as "sent". The device list methods exclude
     * "sent" rows from their non-linked section, so the contact stays out of it until acceptance
     * is updated.
     */
    public void addTrustedContact(ContactModel model) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("contact_id", model.getNumber());
            contentValues.put("c_number", model.getNumber());
            contentValues.put("c_name", model.getName());
            contentValues.put("alert_notification", "true");
            contentValues.put("acceptance", "sent");
            mDatabaseInterface.onRequestAddTrustedContact(contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update trusted contact
     */


    public void updateTrustedContact(TrustedContactModel model,
                                     ArrayList<NBIoTDevice> devicesList,
                                     ArrayList<String> selectedDevicesList) {

        // Replaces the contact's device set locally, then makes sure each device in devicesList
        // names the contact in its contact_ids. It only adds numbers to device lists and never
        // removes them, so unlinking a device goes through unLinkTrustedContactAgainstDevice.
        try {
            ContentValues contentValues = new ContentValues();
            // The contact's device_ids is overwritten with the joined selection; for example,
            // ["d1","d3"] gives "d1,d3" and an empty selection stores "".
            contentValues.put("device_ids", TextUtils.join(",", selectedDevicesList));
            mDatabaseInterface.onRequestUpdateTrustedContact(contentValues, model.getContactNumber());

            Cursor deviceCursor;
            // Walks every entry of devicesList and touches only HomeSecureModel instances; a
            // device without a matching row is skipped.
            for (int i = 0; i < devicesList.size(); i++) {
                List<String> trusted_contact_from_device = new ArrayList<>(1);
                if (devicesList.get(i) instanceof HomeSecureModel) {
                    deviceCursor = mDatabaseInterface.onRequestGetTrustedContactIds(((HomeSecureModel) devicesList.get(i)).getDeviceId());
                    if (deviceCursor != null && deviceCursor.moveToFirst()) {
                        String contactIds = deviceCursor.getString(deviceCursor.getColumnIndex("contact_ids"));
                        if (contactIds != null && contactIds.length() > 0) {
                            trusted_contact_from_device = new ArrayList<>(Arrays.asList(contactIds.split(",")));
                            if (trusted_contact_from_device.size() > 0) {
                                // Membership is tested with the model's contact id, while the
                                // value appended is its contact number. For example, a stored
                                // "111" plus number "222" is written as "111,222".
                                if (!trusted_contact_from_device.contains(model.getContactId())) {
                                    trusted_contact_from_device.add(model.getContactNumber());
                                    contentValues = new ContentValues();
                                    contentValues.put("contact_ids", TextUtils.join(",", trusted_contact_from_device));
                                    mDatabaseInterface.onRequestUpdateDeviceDetails(contentValues, ((HomeSecureModel) devicesList.get(i)).getDeviceId());
                                }
                            }
                        } else {
                            // A null or empty contact_ids becomes a list holding just this contact
                            // number.
                            trusted_contact_from_device.clear();
                            trusted_contact_from_device.add(model.getContactNumber());
                            contentValues = new ContentValues();
                            contentValues.put("contact_ids", TextUtils.join(",", trusted_contact_from_device));
                            mDatabaseInterface.onRequestUpdateDeviceDetails(contentValues, ((HomeSecureModel) devicesList.get(i)).getDeviceId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * remove trusted contact
     */
    public void removeTrustedContact(String contactNumber) {
        // Device lists are cleaned only when the delete reports at least one removed row. A number
        // with no contact row therefore leaves every device's contact_ids untouched.
        try {
            int status = mDatabaseInterface.onRequestRemoveTrustedContact(contactNumber);
            if (status > 0) {
                removeTrustedContactAgainstAllDevices(contactNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans every device row and drops the number from any contact_ids that lists it, then writes
     * back the rejoined list. For example, "111,222,333" minus "222" becomes "111,333", and
     * removing the only entry writes "".
     */
    private void removeTrustedContactAgainstAllDevices(String contactNumber) {
        try {
            Cursor cursor = mDatabaseInterface.onRequestGetAllDevices();
            if (cursor != null && cursor.moveToFirst()) {
                // One ContentValues is reused for all rows and cleared before each write, so no
                // earlier value leaks into the next update.
                ContentValues contentValues = new ContentValues();
                do {
                    String contactIds = cursor.getString(cursor.getColumnIndex("contact_ids"));
                    if (contactIds != null && contactIds.trim().length() > 0) {
                        // Spaces are stripped before splitting, so a stored " 222" still matches
                        // "222", and the rewritten list is saved without spaces.
                        contactIds = contactIds.replace(" ", "").trim();
                        ArrayList<String> contactIdList = new ArrayList<>(Arrays.asList(contactIds.split(",")));
                        if (contactIdList.size() > 0) {
                            // The exact contains check decides whether a row is rewritten, while
                            // the removal loop compares ignoring case. Rows that do not list the
                            // number are not written at all.
                            if (contactIdList.contains(contactNumber)) {
                                for (int i = 0; i < contactIdList.size(); i++) {
                                    if (contactIdList.get(i).equalsIgnoreCase(contactNumber)) {
                                        contactIdList.remove(contactIdList.get(i));
                                    }
                                }
                                contentValues.clear();
                                contentValues.put("contact_ids", TextUtils.join(",", contactIdList));
                                mDatabaseInterface.onRequestUpdateDeviceDetails(contentValues, cursor.getString(cursor.getColumnIndex("device_id")));
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get all trusted contacts of type "self"
     */
    public ArrayList<TrustedContactModel> getSelfTrustedContacts() {
        // Returns every row as a "self" model with an empty thumbnail and a device count derived
        // from device_ids. It returns null, not an empty list, when there are no rows or a read
        // fails, so callers must handle null.
        try {
            ArrayList<TrustedContactModel> trustedContactsModelArrayList;
            TrustedContactModel contactsModel;
            Cursor cursor = mDatabaseInterface.onRequestGetAllTrustedContacts();
            if (cursor != null && cursor.moveToFirst()) {

                try {
                    trustedContactsModelArrayList = new ArrayList<>(1);
                    do {
                        contactsModel = new TrustedContactModel(
                                cursor.getString(cursor.getColumnIndex("c_name")),
                                cursor.getString(cursor.getColumnIndex("c_number")),
                                "", cursor.getString(cursor.getColumnIndex("device_ids")),
                                getDeviceCount(cursor.getString(cursor.getColumnIndex("device_ids"))),
                                cursor.getString(cursor.getColumnIndex("alert_notification")),
                                "self", cursor.getString(cursor.getColumnIndex("acceptance")));
                        trustedContactsModelArrayList.add(contactsModel);
                    } while (cursor.moveToNext());
                    return trustedContactsModelArrayList;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the cursor on both the return path and the exception path.
                    cursor.close();
                }
            } else {
                AppLoger.appErrorLogs(TrustedContactManager.class.getCanonicalName(), "getAllTrustedContacts() no trusted contacts found");
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same shape as getSelfTrustedContacts but over the others query. It uses the seven-argument
     * constructor, which takes no acceptance value, and labels each model "other". It returns null
     * on no rows or on failure.
     */
    public ArrayList<TrustedContactModel> getOthersTrustedContacts() {
        try {
            ArrayList<TrustedContactModel> trustedContactsModelArrayList;
            TrustedContactModel contactsModel;
            Cursor cursor = mDatabaseInterface.onRequestGetAllOthersTrustedContacts();
            if (cursor != null && cursor.moveToFirst()) {

                try {
                    trustedContactsModelArrayList = new ArrayList<>(1);
                    do {
                        contactsModel = new TrustedContactModel(cursor.getString(cursor.getColumnIndex("c_name")), cursor.getString(cursor.getColumnIndex("c_number")), "", cursor.getString(cursor.getColumnIndex("device_ids")), getDeviceCount(cursor.getString(cursor.getColumnIndex("device_ids"))), cursor.getString(cursor.getColumnIndex("alert_notification")), "other");
                        trustedContactsModelArrayList.add(contactsModel);
                    } while (cursor.moveToNext());
                    return trustedContactsModelArrayList;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            } else {
                AppLoger.appErrorLogs(TrustedContactManager.class.getCanonicalName(), "getAllTrustedContacts() no trusted contacts found");
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Counts comma-separated entries: "d1,d2,d3" gives 3 and "d1" gives 1. An empty string also
     * gives 1, because split returns one empty element. A null value throws and yields 0.
     */
    private int getDeviceCount(String deviceIds) {
        try {
            return deviceIds.split(",").length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Imports the server's trustee list into the local tables: one trusted-contact row per
     * trustee, then a link from each listed device back to that contact. Null or empty data is
     * ignored.
     */
    public void parseTrustedContacts(String data) {

        try {
            if (data != null && data.length() > 0) {
                Gson gson = new Gson();
                // Gson maps the payload onto TrustedContactsPojo. Malformed JSON throws here,
                // before any write, and is caught.
                TrustedContactsPojo trustedContactsPojo = gson.fromJson(data, TrustedContactsPojo.class);
                if (trustedContactsPojo != null) {
                    Trustees[] trustees = trustedContactsPojo.getTrustees();
                    ContentValues contentValues = new ContentValues();
                    if (trustees != null && trustees.length > 0) {
                        for (int i = 0; i < trustees.length; i++) {
                            // Cleared at the start of each trustee, so one trustee's columns never
                            // carry into the next row.
                            contentValues.clear();
                            contentValues.put("c_name", trustees[i].getContactName());
                            contentValues.put("c_number", trustees[i].getContactNumber());
                            contentValues.put("contact_id", trustees[i].getContactNumber());
                            contentValues.put("alert_notification", trustees[i].getIsAppAlertEnabled());
                            // A missing or empty acceptance status is stored as "sent".
                            if (trustees[i].getAcceptanceStatus() != null && trustees[i].getAcceptanceStatus().length() > 0) {
                                contentValues.put("acceptance", trustees[i].getAcceptanceStatus());
                            } else {
                                contentValues.put("acceptance", "sent");
                            }
                            String deviceIds[] = trustees[i].getDeviceIds();
                            // Device ids are stored joined, so ["d1","d2"] becomes "d1,d2"; a null
                            // array stores "".
                            String updateData = deviceIds != null ? TextUtils.join(",", deviceIds) : "";
                            contentValues.put("device_ids", updateData);
                            long status = mDatabaseInterface.onRequestAddTrustedContact(contentValues);
                            // Devices are linked only when the contact write does not return -1.
                            // Because device_ids was just stored with these same ids,
                            // linkTrustedContactToDevice normally finds the device already present
                            // on the contact side, so only each device's contact_ids changes.
                            if (status != -1) {
                                if (deviceIds != null && deviceIds.length > 0) {
                                    for (int j = 0; j < deviceIds.length; j++) {
                                        linkTrustedContactToDevice(trustees[i].getContactNumber(), deviceIds[j]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links one contact and one device locally by appending each to the other's comma list. First
     * the number goes into the device's contact_ids, then the device id goes into the contact's
     * device_ids. Each side is written only when the value is missing from it.
     */
    public void linkTrustedContactToDevice(String contactNumber, String deviceId) {
        try {
            Cursor cursor;
            ContentValues contentValues = new ContentValues();
            cursor = mDatabaseInterface.onRequestGetTrustedContactIds(deviceId);
            // With no device row, the device side is left alone, but the contact side below still
            // runs.
            if (cursor != null && cursor.moveToFirst()) {
                contentValues.clear();
                String trusted_ids = cursor.getString(cursor.getColumnIndex("contact_ids"));
                if (trusted_ids != null && trusted_ids.trim().length() > 0) {
                    // Spaces are removed before splitting, so " 111" and "111" compare equal. The
                    // rewritten list is stored without spaces; for example, "111, 222" plus "333"
                    // becomes "111,222,333".
                    trusted_ids = trusted_ids.replace(" ", "").trim();
                    ArrayList<String> idsArray = new ArrayList<>(Arrays.asList(trusted_ids.split(",")));
                    if (idsArray.size() > 0) {
                        // A number already listed causes no write, so linking the same pair twice
                        // leaves the device row unchanged.
                        if (!idsArray.contains(contactNumber)) {
                            idsArray.add(contactNumber);
                            contentValues.put("contact_ids", TextUtils.join(",", idsArray));
                            mDatabaseInterface.onRequestUpdateDeviceDetails(contentValues, deviceId);
                        }
                    } else {
                        idsArray.add(contactNumber);
                        contentValues.put("contact_ids", TextUtils.join(",", idsArray));
                        mDatabaseInterface.onRequestUpdateDeviceDetails(contentValues, deviceId);
                    }
                } else {
                    ArrayList<String> contactIds = new ArrayList<>();
                    contactIds.add(contactNumber);
                    contentValues.put("contact_ids", TextUtils.join(",", contactIds));
                    mDatabaseInterface.onRequestUpdateDeviceDetails(contentValues, deviceId);
                }
            }

            // Mirror step on the contact row: adds deviceId to device_ids unless it is already
            // there, and writes only when a contact row exists for the number.
            cursor = mDatabaseInterface.onRequestGetTrustedContact(contactNumber);
            if (cursor != null && cursor.moveToFirst()) {
                contentValues.clear();
                String deviceIds = cursor.getString(cursor.getColumnIndex("device_ids"));
                if (deviceIds != null && deviceIds.trim().length() > 0) {
                    deviceIds = deviceIds.replace(" ", "").trim();
                    ArrayList<String> idsArray = new ArrayList<>(Arrays.asList(deviceIds.split(",")));
                    if (idsArray.size() > 0) {
                        // Returning here ends the method. This is the last step, so nothing else
                        // is skipped now, but code added after this block would not run for an
                        // already-linked device.
                        if (idsArray.contains(deviceId)) {
                            return;
                        }
                        idsArray.add(deviceId);
                        contentValues.put("device_ids", TextUtils.join(",", idsArray));
                    } else {
                        idsArray.add(deviceId);
                        contentValues.put("device_ids", TextUtils.join(",", idsArray));
                    }
                } else {
                    ArrayList<String> devices = new ArrayList<>();
                    devices.add(deviceId);
                    contentValues.put("device_ids", TextUtils.join(",", devices));
                }
                mDatabaseInterface.onRequestUpdateTrustedContact(contentValues, contactNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes linkTrustedContactToDevice, taking deviceId first and contactNumber second, which is
     * the reverse of the link method's order; swapping them looks up the wrong rows. It strips the
     * number from the device's contact_ids, then the device id from the contact's device_ids,
     * closing each cursor after use.
     */
    public void unLinkTrustedContactAgainstDevice(String deviceId, String contactNumber) {
        ContentValues contentValues;
        try {
            contentValues = new ContentValues();
            Cursor deviceCursor = mDatabaseInterface.onRequestGetDeviceDetails(deviceId);
            ArrayList<String> trustedContactsList = new ArrayList<>();
            if (deviceCursor != null && deviceCursor.moveToFirst()) {
                contentValues.clear();
                // Removal works on the space-stripped list; for example, "111,222,333" minus "222"
                // becomes "111,333". Removing the only entry writes an empty string rather than
                // null.
                String deviceTrustedContacts = deviceCursor.getString(deviceCursor.getColumnIndex("contact_ids"));
                if (deviceTrustedContacts != null && deviceTrustedContacts.trim().length() > 0) {
                    deviceTrustedContacts = deviceTrustedContacts.replace(" ", "").trim();
                    trustedContactsList = new ArrayList<>(Arrays.asList(deviceTrustedContacts.split(",")));
                    if (trustedContactsList.size() > 0) {
                        if (trustedContactsList.contains(contactNumber)) {
                            for (int i = 0; i < trustedContactsList.size(); i++) {
                                if (trustedContactsList.get(i).equalsIgnoreCase(contactNumber)) {
                                    trustedContactsList.remove(trustedContactsList.get(i));
                                }
                            }
                            // delete mapped contact number from contact_ids attribute in device table
                            contentValues.clear();
                            contentValues.put("contact_ids", TextUtils.join(",", trustedContactsList));
                            mDatabaseInterface.onRequestUpdateDeviceDetails(contentValues, deviceId);
                        }
                    }
                }
            }
            trustedContactsList.clear();
            if (deviceCursor != null) {
                deviceCursor.close();
            }

            // Mirror step on the contact row: "d1,d2" minus "d1" leaves "d2". A missing contact
            // row, or a list without the device, causes no write.
            Cursor contactCursor = mDatabaseInterface.onRequestGetTrustedContact(contactNumber);
            if (contactCursor != null && contactCursor.moveToFirst()) {
                contentValues.clear();
                String trusted_device_ids = contactCursor.getString(contactCursor.getColumnIndex("device_ids"));
                if (trusted_device_ids != null && trusted_device_ids.trim().length() > 0) {
                    trusted_device_ids = trusted_device_ids.replace(" ", "").trim();
                    ArrayList<String> deviceIdsArray = new ArrayList<>(Arrays.asList(trusted_device_ids.split(",")));
                    if (deviceIdsArray.size() > 0) {
                        if (deviceIdsArray.contains(deviceId)) {
                            for (int i = 0; i < deviceIdsArray.size(); i++) {
                                if (deviceIdsArray.get(i).equalsIgnoreCase(deviceId)) {
                                    deviceIdsArray.remove(deviceIdsArray.get(i));
                                }
                            }
                            contentValues.clear();
                            contentValues.put("device_ids", TextUtils.join(",", deviceIdsArray));
                            mDatabaseInterface.onRequestUpdateTrustedContact(contentValues, contactNumber);
                        }
                    }
                }
            }
            if (contactCursor != null) {
                contactCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same sectioned list as getLinkedNonLinkedtrustedContacts, with identical
     * filtering, row types and fallback on exceptions. It differs only in resolving header strings
     * through CommonUtils.INSTANCE.getContext(). A change to the section rules has to be made in
     * both methods to keep the two screens alike.
     */
    public ArrayList<TrustedContactModel> getLinkedNonLinkedTrustedContacts(String deviceId) {
        ArrayList<TrustedContactModel> basicArrayList = new ArrayList<>();
        try {
            Cursor linkeddevicesCursor = null, trustedContactsCursor = null;
            linkeddevicesCursor = mDatabaseInterface.onRequestGetDeviceDetails(deviceId);
            ArrayList<String> linkedContactNumbers = new ArrayList<>();
            if (linkeddevicesCursor != null && linkeddevicesCursor.moveToFirst()) {
                String contactNumbers = linkeddevicesCursor.getString(linkeddevicesCursor.getColumnIndex("contact_ids"));
                if (contactNumbers != null && contactNumbers.length() > 0) {
                    linkedContactNumbers = new ArrayList<>(Arrays.asList(contactNumbers.split(",")));
                } else {
                    linkedContactNumbers.clear();
                }
            }
            trustedContactsCursor = mDatabaseInterface.onRequestGetTrustedContacts("accepted");
            if (trustedContactsCursor != null && trustedContactsCursor.moveToFirst()) {
                if (linkedContactNumbers.size() > 0) {
                    TrustedContactModel othertrustedContactModel = new TrustedContactModel("", "", "", "", 0);
                    othertrustedContactModel.setHeaderName(CommonUtils.INSTANCE.getContext().getResources().getString(R.string.linked_trusted_contacts));
                    othertrustedContactModel.setRowItemType(0);
                    basicArrayList.add(othertrustedContactModel);
                    do {
                        if (linkedContactNumbers.contains(trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")))) {
                            TrustedContactModel trustedContactModel = new TrustedContactModel(
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_name")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("thumbnail")),
                                    "", 0, true);
                            trustedContactModel.setRowItemType(1);
                            basicArrayList.add(trustedContactModel);
                        }

                    } while (trustedContactsCursor.moveToNext());

                    if (trustedContactsCursor.moveToFirst() && trustedContactsCursor.getCount() > linkedContactNumbers.size()) {

                        TrustedContactModel trustedContactModel = new TrustedContactModel("", "", "", "", 0);
                        trustedContactModel.setHeaderName(CommonUtils.INSTANCE.getContext().getResources().getString(R.string.trusted_contacts));
                        trustedContactModel.setRowItemType(0);
                        basicArrayList.add(trustedContactModel);

                        do {
                            if (!trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("sent")
                                    && !trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("rejected")
                                    && !linkedContactNumbers.contains(trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")))) {
                                TrustedContactModel nonlinkedtrustedContactModel = new TrustedContactModel(
                                        trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_name")),
                                        trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")),
                                        trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("thumbnail")),
                                        "", 0, false);
                                nonlinkedtrustedContactModel.setRowItemType(1);
                                basicArrayList.add(nonlinkedtrustedContactModel);
                            }

                        } while (trustedContactsCursor.moveToNext());
                    }
                } else if (trustedContactsCursor.moveToFirst()) {
                    TrustedContactModel trustedContactModel = new TrustedContactModel("", "", "", "", 0);
                    trustedContactModel.setHeaderName(CommonUtils.INSTANCE.getContext().getResources().getString(R.string.trusted_contacts));
                    trustedContactModel.setRowItemType(0);
                    basicArrayList.add(trustedContactModel);
                    do {
                        if (!trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("sent")
                                && !trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("acceptance")).equalsIgnoreCase("rejected")) {
                            TrustedContactModel nonlinkedtrustedContactModel = new TrustedContactModel(
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_name")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("c_number")),
                                    trustedContactsCursor.getString(trustedContactsCursor.getColumnIndex("thumbnail")),
                                    "", 0, false);
                            nonlinkedtrustedContactModel.setRowItemType(1);
                            basicArrayList.add(nonlinkedtrustedContactModel);
                        }

                    } while (trustedContactsCursor.moveToNext());
                }
            }
            if (linkeddevicesCursor != null) {
                linkeddevicesCursor.close();
            }
            if (trustedContactsCursor != null) {
                trustedContactsCursor.close();
            }
            return basicArrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return basicArrayList;
    }

    /**
     * Reads every row of the trusted contacts query through CommonUtils.databaseInterface directly
     * rather than the field. It builds "self" models exactly as getSelfTrustedContacts does and
     * returns null when there are no rows or a read fails. There is no outer try, so an exception
     * thrown by the query call itself reaches the caller.
     */
    public ArrayList<TrustedContactModel> getAllNonTrustedContacts() {
        ArrayList<TrustedContactModel> trustedContactsModelArrayList;
        TrustedContactModel contactsModel;
        Cursor cursor = CommonUtils.databaseInterface.onRequestGetAllTrustedContacts();
        if (cursor != null && cursor.moveToFirst()) {

            try {
                trustedContactsModelArrayList = new ArrayList<>(1);
                do {
                    contactsModel = new TrustedContactModel(cursor.getString(cursor.getColumnIndex("c_name")),
                            cursor.getString(cursor.getColumnIndex("c_number")),
                            "",
                            cursor.getString(cursor.getColumnIndex("device_ids")),
                            getDeviceCount(cursor.getString(cursor.getColumnIndex("device_ids"))),
                            cursor.getString(cursor.getColumnIndex("alert_notification")),
                            "self",
                            cursor.getString(cursor.getColumnIndex("acceptance")));
                    trustedContactsModelArrayList.add(contactsModel);
                } while (cursor.moveToNext());
                return trustedContactsModelArrayList;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else {
            AppLoger.appErrorLogs(TrustedContactManager.class.getCanonicalName(), "getAllNonTrustedContacts() no trusted contacts found");
            return null;
        }
        return null;
    }
}
