/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed token is stored locally and
 * sent to the server when a login session exists. Data payloads are routed by the prefix of their
 * "title" field: intrusion and low-battery events, trusted-contact requests and replies, and
 * removal of shared contacts or devices. Each route updates the local database or preferences and
 * sends local broadcasts so open screens reload. Intrusion alerts go through
 * handleDeviceIntrusionAlert, which picks a pending notification, the alarm ForegroundService, an
 * alert activity, or a broadcast to an already open alert screen. Exceptions are caught and
 * logged, so a malformed message is dropped without crashing the service.
 */
package com.quavozo.smartthings.notification;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.database.Database;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLoger.appLogs(FirebaseMessagingService.class.getName(), "onNewToken () Token : " + token);
        // The token is saved under "FCM_ID" first, and the server update below reads it back from
        // preferences rather than using the parameter.
        AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("FCM_ID", token);
        // A non-empty "auth_token" means a user session exists; without one, only the local copy
        // of the token is updated.
        if (AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("auth_token", "").length() > 0) {
            new ServerCommunicationManager(CommonUtils.context).updateFCMToken(AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("FCM_ID", ""));
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        AppLoger.appLogs(FirebaseMessagingService.class.getName(), "onDeletedMessages () called ");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppLoger.appLogs(FirebaseMessagingService.class.getName(), "onMessageReceived() called with: remoteMessage = [" + remoteMessage + "]");
        // The notification block is only logged; all routing below uses the data payload.
        if (remoteMessage.getNotification() != null) {
            AppLoger.appLogs(FirebaseMessagingService.class.getName(), "Body: " + remoteMessage.getNotification().getBody());
            AppLoger.appLogs(FirebaseMessagingService.class.getName(), "Title: " + remoteMessage.getNotification().getTitle());

        }
        if (remoteMessage.getData() != null) {
            AppLoger.appLogs(FirebaseMessagingService.class.getName(), "Received Message Data payload is : " + remoteMessage.getData().toString());
            // The match is a substring test on the whole map's string form, so this phrase in any
            // key or value forces logout before title routing. The order is: show the dialog,
            // broadcast logout, clear the local tables, and set the landing screen to login. The
            // return keeps handleMessage from running.
            if (remoteMessage.getData().toString().contains("You have been logged in from other device")) {
                Intent dialogIntent = new Intent(this, AlertDialogActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
                Intent actionIntent = new Intent("KEY_ACTION_LOGOUT_APP");
                LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(actionIntent);
                Database.mITDatabase.clearAllTables();
                AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN");
                return;
            }
            try {

                // getString throws if "body" or "title" is missing; the catch below then drops the
                // message after printing the stack trace.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());

                // The title is passed as ackData because it carries both the route and the
                // identifiers, and the acknowledgements echo it back to the server.
                handleMessage(jsonObject.getString("body"), jsonObject.getString("title"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLoger.appErrorLogs(FirebaseMessagingService.class.getName(), "Received message not contain data payload");

        }

    }

    /**
     * Splits the title on "_". For example, "MOEVENT_abc_17" gives ["MOEVENT", "abc", "17"], so
     * the thing key is "abc" and the notification id is 17. A title without "_" is routed by its
     * whole text. Prefixes that no case matches do nothing. data starts as the full title and
     * becomes the prefix after the split, so the error log shows whichever was reached.
     */
    private void handleMessage(String body, String ackData) {
        String data = ackData;
        try {
            // The body is parsed before the split. If it is not JSON, the exception is logged with
            // the full title as data.
            JSONObject message = new JSONObject(body);
            String[] command = ackData.split("_");
            data = command[0];
            switch (command[0]) {
                case "MOEVENT": // Handler for Intrusion/low battery events
                    // MOEVENT titles need at least three parts, and the third must be an integer.
                    // Otherwise the array access or the parseInt call throws into the catch at the
                    // end.
                    String thingkey = command[1];
                    String notification_id = command[2];
                    // "event" holds a JSON string nested inside the body, which is why it needs a
                    // second parse. If it is absent, optString returns "" and the parse throws.
                    String eventString = message.optString("event");
                    JSONObject eventObj = new JSONObject(eventString);
                    String eventName = eventObj.optString("E");
                    // Only the open and battery-low event names act; any other name is ignored.
                    // The fields "B", "T" and "S" map in parameter order to battery, timestamp and
                    // signal.
                    switch (eventName) {
                        case NotificationConstants.EVENT_OPEN:
                            handleDeviceIntrusionAlert(thingkey, eventObj.getString("B"),
                                    eventObj.getString("T"),
                                    eventObj.getString("S"), Integer.parseInt(notification_id), ackData);
                            break;
                        case NotificationConstants.EVENT_BATTERY_LOW:
                            new AppNotificationManager().createBatteryNotification(thingkey, eventObj.getString("B"),
                                    Integer.parseInt(notification_id));
                            break;
                    }
                    break;
                case "acceptance":
                    // The acknowledgement is sent before the body is read, so it still goes out if
                    // the "acceptance" parsing below fails.
                    new ServerCommunicationManager(CommonUtils.context).acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackData));
                    String acceptanceRequest = message.getString("acceptance");
                    JSONObject acceptanceData = new JSONObject(acceptanceRequest);
                    String rmn = acceptanceData.getString("rmn");
                    // The cast keeps only the low 32 bits of the millisecond clock, so the id can
                    // be negative. The same value keys both the stored row and the shown
                    // notification, which lets NotificationActionReceiver delete the row when the
                    // user answers.
                    int notifyId = (int) System.currentTimeMillis();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("notification_id", "" + notifyId);
                    contentValues.put("notification_content", body);
                    // The request is stored whether or not pop-ups are enabled; the preference
                    // only decides whether it is shown.
                    CommonUtils.databaseInterface.onRequestAddUserNotification(contentValues);
                    AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext());
                    // Pop-ups default to on when the preference was never saved.
                    if (AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchBooleanPreference("APP_POP_UP_NOTIFICATION", true)) {
                        new AppNotificationManager().createConfirmationNotification(rmn, notifyId);
                        Intent intent = new Intent();
                        intent.setAction("KEY_ACTION_DEVICE_TABLE_UPDATE");
                        LocalBroadcastManager.getInstance(CommonUtils.context).sendBroadcast(intent);
                    } else {
                        AppLoger.appLogs(FirebaseMessagingService.class.getName(), "Trusted contact acceptance request received, User application notification preference if OFF");
                    }
                    break;
                // "accepted" and "rejected" differ only in the value written to the acceptance
                // column of the trusted-contact row keyed by "rmn".
                case "accepted":
                    new ServerCommunicationManager(CommonUtils.context).acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackData));
                    String acceptanceAck = message.getString("acceptance");
                    JSONObject acceptanceDataAck = new JSONObject(acceptanceAck);
                    String rmnAccepted = acceptanceDataAck.getString("rmn");
                    ContentValues contentValuesAccepted = new ContentValues();
                    contentValuesAccepted.put("acceptance", "accepted");
                    // Update the acceptance entry to DB
                    Database.mITDatabase.updateIntoTrustedContact(contentValuesAccepted, rmnAccepted);
                    Intent intent = new Intent("KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE");
                    LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(intent);
                    break;
                case "rejected":
                    new ServerCommunicationManager(CommonUtils.context).acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackData));
                    String acceptanceRejectedAck = message.getString("acceptance");
                    JSONObject acceptanceRejectedDataAck = new JSONObject(acceptanceRejectedAck);
                    String rmnRejected = acceptanceRejectedDataAck.getString("rmn");
                    ContentValues contentValuesRejected = new ContentValues();
                    contentValuesRejected.put("acceptance", "rejected");
                    // Update the acceptance entry to DB
                    Database.mITDatabase.updateIntoTrustedContact(contentValuesRejected, rmnRejected);
                    Intent intentRejected = new Intent("KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE");
                    LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(intentRejected);
                    break;
                // Removes the contact and every device shared with that number, then asks
                // shared-device screens to reload.
                case  "deleteTrustedContact":
                    new ServerCommunicationManager(CommonUtils.context).acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackData));
                    String deleteTrustedContactRequest = message.getString("acceptance");
                    JSONObject deleteTrustedContactObject = new JSONObject(deleteTrustedContactRequest);
                    String rmnDeleteTrustedContact = deleteTrustedContactObject.getString("rmn");

                    Database.mITDatabase.deleteTrustedContactOther(rmnDeleteTrustedContact);
                    Database.mITDatabase.deleteAllSharedDevices(rmnDeleteTrustedContact);
                    Intent contactDeleteIntent = new Intent("KEY_ACTION_SHARED_DEVICE_DATA_UPDATE");
                    LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(contactDeleteIntent);
                    break;
                // getJSONArray and getString throw if "deviceIds" or "rmn" is missing. Each id is
                // cast to String, so a numeric entry throws partway through, and deletions already
                // made are kept.
                case "deleteTrustedContactDevice":
                    new ServerCommunicationManager(CommonUtils.context).acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackData));
                    String deleteTrustedContactDeviceRequest = message.getString("acceptance");
                    JSONObject deleteTrustedContactDeviceObject = new JSONObject(deleteTrustedContactDeviceRequest);
                    String rmnDeleteTrustedContactDevice = deleteTrustedContactDeviceObject.getString("rmn");
                    JSONArray deleteTrustedDeviceContactDeviceJsonArray = deleteTrustedContactDeviceObject.getJSONArray("deviceIds");
                    if (deleteTrustedDeviceContactDeviceJsonArray != null) {
                        if (deleteTrustedDeviceContactDeviceJsonArray.length() > 0) {
                            for (int i = 0; i < deleteTrustedDeviceContactDeviceJsonArray.length(); i++) {
                                Database.mITDatabase.deleteSharedDevice((String) deleteTrustedDeviceContactDeviceJsonArray.get(i));
                            }
                        }
                    }
                    Intent contactDeleteDeviceIntent = new Intent("KEY_ACTION_SHARED_DEVICE_DATA_UPDATE");
                    LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(contactDeleteDeviceIntent);

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLoger.appLogs(FirebaseMessagingService.class.getName(), "Handle notification exception : " + e.toString() + "\n Message body is: " + body + " title is: " + data);
        }
    }

    /**
     * Battery and signal values are saved first on every path. With pop-ups off, the event is
     * stored and a pending notification is posted. With pop-ups on and Android 10 or newer, the
     * code either starts the alarm service or broadcasts to an open alert screen, and then stores
     * the event. On older versions it launches or notifies AlertNotifyDialogActivity_ and stores
     * no event here. A failure in any step is caught and printed.
     */
    private void handleDeviceIntrusionAlert(String thingkey, String battery, String timestamp, String signal, int notification_id, String ackData) {

        try {
            CommonUtils.INSTANCE.saveDeviceBatterySignalData(thingkey, battery, signal);
            if (!AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchBooleanPreference("APP_POP_UP_NOTIFICATION", true)) {
                // Save the event details in DB
                CommonUtils.INSTANCE.saveDeviceEvent(thingkey, timestamp, ackData, notification_id);
                new AppNotificationManager().createDevicePendingAlertNotification(thingkey, timestamp, ackData, notification_id);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // Below foreground service code is towards Android 10+ rules & restrictions
                    if (!AlertNotifyDialogActivityAndroid10_.isAcitivyAlive) {

                        if (!isServiceRunningInForeground(ApplicationBootstrap.getContext(), ForegroundService.class)) {
                            // Stored notify events are cleared only when a new alarm session
                            // starts; saveDeviceEvent below then adds this event to the fresh set.
                            Database.mITDatabase.deleteNotifyEvents();
                            Intent serviceIntent = new Intent(this, ForegroundService.class);
                            serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
                            serviceIntent.setAction("START_FOREGROUND_ACTION");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // A service started this way must call startForeground soon after
                                // starting, and ForegroundService does this in onStartCommand.
                                ContextCompat.startForegroundService(this, serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                        }

                    } else {
                        // The extras use the same keys as the activity launch intent below, so the
                        // open alert screen reads the new event the same way it reads its first
                        // one.
                        Intent alertIntent = new Intent("com.quavozo.iot.alert.received");
                        alertIntent.setPackage(getPackageName());
                        alertIntent.putExtra("thingKey", thingkey);
                        alertIntent.putExtra("timestamp", timestamp);
                        alertIntent.putExtra("notification_id", notification_id);
                        alertIntent.putExtra("ackData", ackData);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(alertIntent);
                    }
                    CommonUtils.INSTANCE.saveDeviceEvent(thingkey, timestamp, ackData, notification_id);
                } else {
                    if (!AlertNotifyDialogActivity_.isAcitivyAlive) {
                        // Launch Alert Screen
                        Intent intent = new Intent(ApplicationBootstrap.getContext(), AlertNotifyDialogActivity_.class);
                        intent.putExtra("thingKey", thingkey);
                        intent.putExtra("timestamp", timestamp);
                        intent.putExtra("notification_id", notification_id);
                        intent.putExtra("ackData", ackData);
                        // The activity is started from a Service context, not an Activity, which
                        // requires FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent alertIntent = new Intent("com.quavozo.iot.alert.received");
                        alertIntent.setPackage(getPackageName());
                        alertIntent.putExtra("thingKey", thingkey);
                        alertIntent.putExtra("timestamp", timestamp);
                        alertIntent.putExtra("notification_id", notification_id);
                        alertIntent.putExtra("ackData", ackData);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(alertIntent);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches by class name and returns true only if a matching entry is flagged foreground. A
     * service that is started but not in the foreground returns false, so the caller starts it
     * again. From Android 8 the list contains only the caller's own services, which covers
     * ForegroundService.
     */
    public boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }
}
