/*
 * Declares the calls a device alert page makes into its host. Three lookups return Cursors by
 * thing key: installation details, sharing details, and one event chosen by notification id. The
 * other methods carry user actions such as alert off, disarm, call police, find location, remove a
 * page by position, unlock the screen, and cancel a notification.
 */
package com.galsavik.nbiotcommons.notification.fragments;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity hosting FragmentDeviceAlert pages.
 */
public interface FragmentDeviceAlertInterface {

    Cursor onDeviceInstallationDetails(String thingKey);

    Cursor onSharedDeviceDetails(String thingKey);

    Cursor onDeviceEventDetails(String thingKey, int notificationId);

    void onPlayNotifyAlarm();

    void onClickAlertOff(String thingKey);

    void onClickFindLocation(String lat, String lon);

    void onClickRemove(Fragment fragment, int position);

    void onUnlockScreen();

    void cancelNotification(int notificationId);

    void onClickCallPolice();

    void onClickDisarmAlert(String thingKey);
}
