/*
 * Callback contract for home-screen list rows: the adapter below calls it when a trusted-contact
 * request is accepted or rejected, a device or advertisement row is tapped, or an owned device's
 * alert switch is toggled.
 */
package com.galsavik.nbiotcommons.home.JioHomeSecure;

import android.view.View;
import android.widget.CompoundButton;

import com.galsavik.nbiotcommons.toggle.model.ToggleableView;

public interface HomeScreenItemClickListener {

    void onAcceptTrustedContact(String notificationId, String rmn);
    void onRejectTrustedContact(String notificationId, String rmn);
    void onDeviceClick(String deviceId);
    void onAdvertiseClick(int advertiseId);
    void onClick(View view);
    void onSwitch(CompoundButton buttonView, boolean isChecked, String deviceId);
    /**
     * This ToggleableView overload is the one the adapter calls for the arm switch.
     */
    void onSwitch(ToggleableView toggleableView, boolean on, String deviceId);
}
