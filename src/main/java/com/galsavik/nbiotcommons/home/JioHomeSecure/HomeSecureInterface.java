/*
 * Contract for a home-secure screen host: advertisement and device selection, cancelling a
 * notification, setting one alert state for a JSON array of devices, and supplying the device
 * list.
 */
package com.galsavik.nbiotcommons.home.JioHomeSecure;

import com.galsavik.nbiotcommons.devices.NBIoTDevice;

import java.util.ArrayList;

import org.json.JSONArray;

public interface HomeSecureInterface {
    void onAdvertiseSelect(int advertiseId);

    void onDeviceClick(String deviceId);

    void onCancelNotification(int notificationId);

    void updateDeviceAlertState(boolean state, JSONArray deviceArray);

    ArrayList<NBIoTDevice> getHomeScreenDataList();
}
