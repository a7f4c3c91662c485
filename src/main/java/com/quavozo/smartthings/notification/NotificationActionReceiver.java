/*
 * Handles taps on notification action buttons. Stop alarm silences the tone and cancels the
 * notification. Accept sends the reply to the server, stores the requester as a trusted contact,
 * deletes the saved request, and asks contact and device screens to reload. Reject only cancels
 * the notification and reports the reply. Intents without an action are ignored.
 */
package com.quavozo.smartthings.notification;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.database.Database;

public class NotificationActionReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            if (intent.getAction() != null) {

                switch (intent.getAction()) {

                    case NotificationConstants.ACTION_STOP_ALARM:
                        AppNotificationManager.getInstance().stopBeep();
                        // When the intent carries no notification id, 122 is used instead.
                        AppNotificationManager.getInstance().cancelNotification(intent.getIntExtra(NotificationConstants.KEY_NOTIFICATION_ID,122));
                        break;
                    case NotificationConstants.NOTIFICATION_ACTION_ACCEPT_TRUSTED_CONTACT:
                        AppNotificationManager.getInstance().cancelNotification(intent.getIntExtra(NotificationConstants.KEY_NOTIFICATION_ID,123));
                        // The reply is reported to the server before the local insert, so a
                        // failing insert still leaves the server updated.
                        new ServerCommunicationManager(CommonUtils.context).acknowledgeTrustedContactAcceptance(new TrustedContactManager().prepareTrustedContactAcceptanceRequest(intent.getStringExtra("rmn"),"accepted"));
                        ContentValues contactValues = new ContentValues();
                        contactValues.put("contact_id",intent.getStringExtra("rmn"));
                        contactValues.put("c_number",intent.getStringExtra("rmn"));
                        contactValues.put("c_name",intent.getStringExtra("name"));
                        contactValues.put("c_name",intent.getStringExtra("name"));
                        Database.mITDatabase.insertTrustedContactOther(contactValues);
                        // The notification id is also the stored request's key, turned into a
                        // string the same way it was stored. This removes the row written when the
                        // request arrived.
                        CommonUtils.databaseInterface.onRequestDeleteUserNotification(intent.getIntExtra(NotificationConstants.KEY_NOTIFICATION_ID,123)+ "");
                        Intent shareDeviceDataUpdate = new Intent();
                        // Two reloads are sent: one for the trusted-contacts table and one for the
                        // device table.
                        LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(new Intent("KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE"));
                        shareDeviceDataUpdate.setAction("KEY_ACTION_DEVICE_TABLE_UPDATE");
                        LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(shareDeviceDataUpdate);
                        break;
                    case NotificationConstants.NOTIFICATION_ACTION_REJECT_TRUSTED_CONTACT:
                        AppNotificationManager.getInstance().cancelNotification(intent.getIntExtra(NotificationConstants.KEY_NOTIFICATION_ID, 123));
                        // Rejecting leaves the stored request row and the local contact tables
                        // unchanged.
                        new ServerCommunicationManager(CommonUtils.context).acknowledgeTrustedContactAcceptance(new TrustedContactManager().prepareTrustedContactAcceptanceRequest(intent.getStringExtra("rmn"),"rejected"));
                        break;
                }

            }

        }
    }
}
