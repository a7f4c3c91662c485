/*
 * Collects subscription entries from two database queries into one list: installed devices first,
 * then the devices returned by getAllDevices("0"). Both passes read the shared
 * Database.mITDatabase handle, walk the cursor row by row and close it before moving on. Any
 * exception in either pass discards the partly built list, so callers get either a full list or
 * null.
 */
package com.quavozo.smartthings.subscription.fragment;

import android.database.Cursor;

import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.subscription.SubscriptionModel;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManager {

    /**
     * Builds the list of {@link SubscriptionModel}'s from the installed devices (with their location)
     * and from the devices with status "0" (with serial number and IMEI).
     * Returns null if reading the database fails.
     */
    public List<SubscriptionModel> getList() {
        List<SubscriptionModel> subscriptionModels = new ArrayList<>();

        try {
            Cursor installedDeviceCursor = Database.mITDatabase.getInstalledDevicesDetails();
            // moveToFirst returns false for an empty cursor, so a query with no rows adds nothing
            // and skips the do-while, which would otherwise read from a cursor with no current
            // row.
            if (installedDeviceCursor != null && installedDeviceCursor.moveToFirst()) {
                do {
                    SubscriptionModel subscriptionModel = new SubscriptionModel(
                            installedDeviceCursor.getString(installedDeviceCursor.getColumnIndex("dis_name")),
                            installedDeviceCursor.getString(installedDeviceCursor.getColumnIndex("type")),
                            installedDeviceCursor.getString(installedDeviceCursor.getColumnIndex("loc_name")),
                            installedDeviceCursor.getString(installedDeviceCursor.getColumnIndex("loc_address")),
                            installedDeviceCursor.getString(installedDeviceCursor.getColumnIndex("device_id"))
                    );

                    subscriptionModels.add(subscriptionModel);
                } while (installedDeviceCursor.moveToNext());
            }

            if (installedDeviceCursor != null) {
                installedDeviceCursor.close();
            }

            // Rows from this query fill the two constructor slots that held location name and
            // address above with serial number and IMEI instead, so those model fields carry
            // different data depending on which pass created them.
            Cursor allDevicesCursor = Database.mITDatabase.getAllDevices("0");
            if (allDevicesCursor != null && allDevicesCursor.moveToFirst()) {
                do {
                    SubscriptionModel subscriptionModel = new SubscriptionModel(
                            allDevicesCursor.getString(allDevicesCursor.getColumnIndex("dis_name")),
                            allDevicesCursor.getString(allDevicesCursor.getColumnIndex("type")),
                            allDevicesCursor.getString(allDevicesCursor.getColumnIndex("serial_number")),
                            allDevicesCursor.getString(allDevicesCursor.getColumnIndex("imei")),
                            allDevicesCursor.getString(allDevicesCursor.getColumnIndex("device_id"))
                    );

                    subscriptionModels.add(subscriptionModel);
                } while (allDevicesCursor.moveToNext());
            }
            if (allDevicesCursor != null) {
                allDevicesCursor.close();
            }

            // An empty list, not null, is returned when neither query yields rows.
            return subscriptionModels;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
