/*
 * Callbacks for a device checkbox being checked or unchecked, with its id and position.
 */
package com.galsavik.nbiotcommons.devices.adapter;

public interface SelectMultipleDevicesListener {
    void onCheck(String deviceId, int position);
    void onUnCheck(String deviceId, int position);
}
