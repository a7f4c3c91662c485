/*
 * Turns a JSON device listing into database rows, and later reads those rows back as list entries
 * grouped under section headers. parseAllDevices decodes the response with Gson and writes
 * installed and ready-to-install devices through onRequestAddNBIoTDevice. It writes shared
 * devices, plus one trusted contact for each, through the shared-device and trusted-contact calls,
 * then sends a local table-update broadcast. getDevices picks one or all of the three prepare
 * methods; each walks a cursor and adds a header entry before the first row of each install
 * status. Both sides need the static CommonUtils.databaseInterface, and the broadcast needs
 * CommonUtils.context, to be set beforehand.
 */
package com.galsavik.nbiotcommons.devices;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.galsavik.nbiotcommons.devices.entity.DevicesPojo;
import com.galsavik.nbiotcommons.devices.entity.InstalledDevices;
import com.galsavik.nbiotcommons.devices.entity.ReadytoInstallDevices;
import com.galsavik.nbiotcommons.devices.entity.SharedDevices;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.galsavik.nbiotcommons.utils.DatabaseInterface;

import java.util.ArrayList;

public class DevicesManager {

    /**
     * Copied from CommonUtils.databaseInterface once at construction, so that static must be set
     * before a manager is created; the list builders below read the static directly at call time
     * instead.
     */
    private DatabaseInterface mDatabaseInterface;

    public DevicesManager() {
        mDatabaseInterface = CommonUtils.databaseInterface;
    }

    /**
     * Returns at once on null or empty input. Each record has its own try, so one bad record is
     * logged and skipped while the rest are still written. An exception outside those blocks, such
     * as malformed JSON or a missing array that Gson leaves null, ends the parse early and the
     * update broadcast is not sent.
     */
    public void parseAllDevices(String response) {
        if (response == null || response.length() <= 0) {
            return;
        }
        try {
            Gson gson = new Gson();
            DevicesPojo devicesPojo = gson.fromJson(response, DevicesPojo.class);
            InstalledDevices[] installedDevices = devicesPojo.getInstalledDevices();
            // One ContentValues is reused for every row; clearing it at the start of each record
            // keeps keys such as alert_notification or b_status from one record out of a later row
            // that does not set them.
            ContentValues values = new ContentValues();
            for (int i = 0; i < installedDevices.length; i++) {
                try {
                    values.clear();
                    values.put("device_id", installedDevices[i].getDevice_id());
                    values.put("dis_name", installedDevices[i].getCommon_name());
                    values.put("imei", installedDevices[i].getImei());
                    values.put("imsi", installedDevices[i].getImsi());
                    values.put("install_status", installedDevices[i].getInstallationStatus());
                    values.put("type", installedDevices[i].getType());
                    values.put("alert_notification", installedDevices[i].getAlert_flag());
                    values.put("dev_version", installedDevices[i].getApplication_version());
                    values.put("b_status", installedDevices[i].getBatteryStatus());
                    values.put("signal", installedDevices[i].getSignal_strenth());
                    values.put("last_seen", installedDevices[i].getLast_seen());
                    values.put("trusted_count", installedDevices[i].getTrustedContactsSize());
                    values.put("serial_number", installedDevices[i].getSerialNo());
                    mDatabaseInterface.onRequestAddNBIoTDevice(values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            devicesPojo.getLostDevices();
            ReadytoInstallDevices[] readytoInstallDevices = devicesPojo.getReadytoInstallDevices();
            for (int i = 0; i < readytoInstallDevices.length; i++) {
                try {
                    values.clear();
                    values.put("device_id", readytoInstallDevices[i].getDevice_id());
                    values.put("dis_name", readytoInstallDevices[i].getCommon_name());
                    values.put("imei", readytoInstallDevices[i].getImei());
                    values.put("imsi", readytoInstallDevices[i].getImsi());
                    values.put("install_status", readytoInstallDevices[i].getInstallationStatus());
                    values.put("type", readytoInstallDevices[i].getType());
                    values.put("dev_version", readytoInstallDevices[i].getApplication_version());
                    values.put("serial_number", readytoInstallDevices[i].getSerialNo());
                    mDatabaseInterface.onRequestAddNBIoTDevice(values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedDevices[] sharedDevices = devicesPojo.getSharedDevices();
            for (int i = 0; i < sharedDevices.length; i++) {
                try {
                    values.clear();
                    values.put("device_id", sharedDevices[i].getDevice_id());
                    values.put("dis_name", sharedDevices[i].getCommon_name());
                    values.put("imei", sharedDevices[i].getImei());
                    values.put("imsi", sharedDevices[i].getImsi());
                    values.put("b_status", sharedDevices[i].getBattery_status());
                    // Shared devices are stored with install status CommonConstants.SHARED and
                    // alert notification on, whatever the response says, and data1 and data2 get
                    // fixed text.
                    values.put("install_status", CommonConstants.SHARED);
                    values.put("type", sharedDevices[i].getType());
                    values.put("alert_notification", "true");
                    values.put("rmn", sharedDevices[i].getRmn());
                    values.put("dev_version", sharedDevices[i].getApplication_version());
                    values.put("data2", "Location address need to be received from AS");
                    values.put("data1", "Location name");
                    mDatabaseInterface.onRequestAddNBIoTSharedDevice(values);
                    //Save trusted contacts for shared devices
                    values.clear();
                    // The contact insert has its own try, so a failed name lookup or insert skips
                    // only the contact; the device row added just before stays. It reuses the same
                    // ContentValues, hence the clear() above, and the rmn value serves as both
                    // number and contact id.
                    try {
                        values.put("c_name", mDatabaseInterface.onRequestGetContactName(sharedDevices[i].getRmn()));
                        values.put("c_number", sharedDevices[i].getRmn());
                        values.put("contact_id", sharedDevices[i].getRmn());
                        values.put("alert_notification", "true");
                        mDatabaseInterface.onRequestAddTrustedContactToOthers(values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent only after all three arrays have been processed, through LocalBroadcastManager
            // so it stays inside the app; receivers of this action can recognise this refresh by
            // the operation extra getalldevices.
            Intent intent = new Intent("KEY_ACTION_DEVICE_TABLE_UPDATE");
            intent.putExtra("operation", "getalldevices");
            LocalBroadcastManager.getInstance(CommonUtils.context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entries for one install status, or all three lists joined for ALL_DEVICES in the
     * order installed, ready to install, shared. A null status makes the String switch throw,
     * which is caught, so an empty list comes back; an unmatched status also gives an empty list.
     */
    public ArrayList<NBIoTDevice> getDevices(String installStatus) {
        ArrayList<NBIoTDevice> deviceList = new ArrayList<>();
        try {
            switch (installStatus) {
                case CommonConstants.INSTALLED:
                    deviceList = prepareInstallDevicesList();
                    break;
                case CommonConstants.LOST:

                    break;
                case CommonConstants.READY_TO_INSTALL:
                    deviceList = preparedReadyToInstallDevices();
                    break;
                case CommonConstants.SHARED:
                    deviceList = preparedSharedDevicesList();
                    break;
                // Each prepare method builds its own header list, so headers restart in each part
                // of the joined result, and a status already headed in one part gets a fresh
                // header if it appears again in a later part.
                case CommonConstants.ALL_DEVICES:
                    deviceList.clear();
                    ArrayList<NBIoTDevice> arrayList = prepareInstallDevicesList();
                    deviceList.addAll(arrayList);
                    arrayList = preparedReadyToInstallDevices();
                    deviceList.addAll(arrayList);
                    arrayList = preparedSharedDevicesList();
                    deviceList.addAll(arrayList);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * Header labels indexed by the numeric install_status: 0 Ready to Install, 1 Installed, 2
     * Shared, 3 Lost. A fresh list is needed for each pass because getHeaderName uses entries up.
     */
    private ArrayList<String> initialiseHeadType() {
        try {
            ArrayList<String> typeList = new ArrayList<>(1);
            typeList.add("Ready to Install");
            typeList.add("Installed");
            typeList.add("Shared");
            typeList.add("Lost");
            return typeList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the label at index i once, then sets that slot to null, so later rows with the same
     * status get null and no second header. An index outside 0 to 3 throws inside the try and
     * returns null, so such rows show without a header. Example: statuses 1, 1, 0 yield Installed,
     * null, Ready to Install.
     */
    private String getHeaderName(ArrayList<String> typeList, int i) {
        try {
            String headerName = typeList.get(i);
            if (headerName != null) {
                typeList.set(i, null);
            }
            return headerName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each row gives an entry-type-1 HomeSecureModel, preceded by an entry-type-0 NBIoTDevice
     * header the first time its status appears. Headers follow cursor order, so a status that
     * reappears after a different one gets no new header and its rows land under the most recent
     * header.
     */
    private ArrayList<NBIoTDevice> preparedSharedDevicesList() {
        ArrayList<NBIoTDevice> deviceList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = CommonUtils.databaseInterface.onRequestGetAllSharedDevices();
            if (cursor != null && cursor.moveToFirst()) {
                String headerName;
                if (cursor.getCount() > 0) {
                    ArrayList<String> typeList = initialiseHeadType();
                    do {
                        // install_status must be a decimal integer; a non-numeric value makes
                        // parseInt throw before getHeaderName runs, and the catch returns the
                        // entries built so far.
                        headerName = getHeaderName(typeList, Integer.parseInt(cursor.getString(cursor.getColumnIndex("install_status"))));
                        if (headerName != null) {
                            deviceList.add(new NBIoTDevice(0, headerName, ""));
                        }
                        deviceList.add(new HomeSecureModel(1, cursor.getString(cursor.getColumnIndex("device_id")), cursor.getString(cursor.getColumnIndex("imei")), cursor.getString(cursor.getColumnIndex("serial_number")),
                                cursor.getString(cursor.getColumnIndex("rmn")), cursor.getString(cursor.getColumnIndex("install_status")),
                                cursor.getString(cursor.getColumnIndex("dis_name")), "", "",
                                cursor.getString(cursor.getColumnIndex("type"))));
                    } while (cursor.moveToNext());
                }
            }
            // The finally block still runs before this return, so the cursor is closed on both the
            // normal and the exception path.
            return deviceList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceList;
    }

    /**
     * Same layout as the shared list, for rows from onRequestGetAllDevices filtered by
     * READY_TO_INSTALL; location fields and type name are passed empty and p_date feeds the
     * purchase date.
     */
    private ArrayList<NBIoTDevice> preparedReadyToInstallDevices() {
        ArrayList<NBIoTDevice> deviceList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = CommonUtils.databaseInterface.onRequestGetAllDevices(CommonConstants.READY_TO_INSTALL);
            if (cursor != null && cursor.moveToFirst()) {
                String headerName;
                if (cursor.getCount() > 0) {
                    ArrayList<String> typeList = initialiseHeadType();
                    do {
                        headerName = getHeaderName(typeList, Integer.parseInt(cursor.getString(cursor.getColumnIndex("install_status"))));
                        if (headerName != null) {
                            deviceList.add(new NBIoTDevice(0, headerName, ""));
                        }
                        deviceList.add(new HomeSecureModel(1, cursor.getString(cursor.getColumnIndex("device_id")), cursor.getString(cursor.getColumnIndex("imei")), cursor.getString(cursor.getColumnIndex("serial_number")),
                                cursor.getString(cursor.getColumnIndex("p_date")), cursor.getString(cursor.getColumnIndex("install_status")),
                                cursor.getString(cursor.getColumnIndex("dis_name")), "", "",
                                ""));
                    } while (cursor.moveToNext());
                }
            }
            return deviceList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceList;
    }

    /**
     * Same layout again for onRequestGetInstalledDevices; this list alone fills location name and
     * address from loc_name and loc_address.
     */
    private ArrayList<NBIoTDevice> prepareInstallDevicesList() {
        ArrayList<NBIoTDevice> deviceList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = CommonUtils.databaseInterface.onRequestGetInstalledDevices();
            if (cursor != null && cursor.moveToFirst()) {
                String headerName;
                if (cursor.getCount() > 0) {
                    ArrayList<String> typeList = initialiseHeadType();
                    do {
                        headerName = getHeaderName(typeList, Integer.parseInt(cursor.getString(cursor.getColumnIndex("install_status"))));
                        if (headerName != null) {
                            deviceList.add(new NBIoTDevice(0, headerName, ""));
                        }
                        deviceList.add(new HomeSecureModel(1, cursor.getString(cursor.getColumnIndex("device_id")), cursor.getString(cursor.getColumnIndex("imei")), cursor.getString(cursor.getColumnIndex("serial_number")),
                                cursor.getString(cursor.getColumnIndex("p_date")), cursor.getString(cursor.getColumnIndex("install_status")),
                                cursor.getString(cursor.getColumnIndex("dis_name")), cursor.getString(cursor.getColumnIndex("loc_name")), cursor.getString(cursor.getColumnIndex("loc_address")),
                                cursor.getString(cursor.getColumnIndex("type"))));
                    } while (cursor.moveToNext());
                }
            }
            return deviceList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceList;
    }
}
