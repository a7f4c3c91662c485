/*
 * Callback receiving a selected menu value together with an install status.
 */
package com.galsavik.nbiotcommons.devices;

public interface MyDevicesBottomMenuListener {
    public void onSelected(String menu, String installStatus);
}
