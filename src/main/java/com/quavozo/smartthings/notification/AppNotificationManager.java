/*
 * Posts and cancels the app's Android notifications and plays a looping alarm sound from the app's
 * assets. A lazily created shared instance holds the system NotificationManager, and every
 * notification method goes through it. The channel methods register the "Foreground_Service",
 * "sensor_devices" and "Application_alerts" channels on Android 8 and later; on those versions
 * they must run before anything is posted to a channel. Battery and pending-alert text comes from
 * Database.mITDatabase, which looks up owned devices first and falls back to shared devices.
 * Buttons broadcast to NotificationActionReceiver with the notification id attached, taps open
 * activities, and most failures are caught and printed.
 */
package com.quavozo.smartthings.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.MainActivity;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.firebase.FirebaseDatabaseManager;

public class AppNotificationManager {

    /**
     * Shared instance returned by getInstance, created on its first call.
     */
    private static AppNotificationManager mAppNotificationManager;
    /**
     * System notification service used by every post and cancel; each construction replaces it
     * with a fresh lookup from the application context.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Player started by playBeep and released by stopBeep; it is null whenever no beep has been
     * started since the last stop.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Returns the cached instance or builds one, so callers normally share one MediaPlayer field
     * and one manager reference.
     */
    public static AppNotificationManager getInstance() {
        if (mAppNotificationManager != null) {
            return mAppNotificationManager;
        }
        mAppNotificationManager = new AppNotificationManager();
        return mAppNotificationManager;
    }

    public AppNotificationManager() {
        mNotificationManager = (NotificationManager) ApplicationBootstrap.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts the device alert under the fixed id 123, so each call replaces the previous device
     * alert rather than stacking a new one.
     */
    public void createDevicesAlertNotification(String mTitle, String mMessage) {

        try {

            Intent mIntent = new Intent(ApplicationBootstrap.getContext(), NotificationActionReceiver.class);
            mIntent.setAction("action_stop_alarm");
            // The receiver reads this id to know which notification the Stop button belongs to; it
            // must match the id passed to notify below.
            mIntent.putExtra("NOTIFICATION_ID", 123);
            PendingIntent mPendingAlertStop = PendingIntent.getBroadcast(ApplicationBootstrap.getContext(), 0, mIntent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationBootstrap.getContext(), "sensor_devices")
                    .setSmallIcon(R.drawable.splash_app_logo)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage))
                    .addAction(R.drawable.splash_app_logo, "Stop", mPendingAlertStop)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // The notification is posted before the sound starts, so it stays visible even if
            // playBeep fails.
            mNotificationManager.notify(123, mBuilder.build());
            // The beep loops until stopBeep is called, for example from the Stop action's
            // receiver.
            playBeep();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts a silent, low-priority alert that disappears when tapped; the caller picks the id, so
     * reusing an id updates that notification.
     */
    public void createAppAlertNotification(String mTitle, String mMessage, int mNotificationId) {

        try {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationBootstrap.getContext(), "Application_alerts")
                    .setSmallIcon(R.mipmap.door_window_sensor)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(mMessage))
                    .setAutoCancel(true)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_LOW);

            mNotificationManager.notify(mNotificationId, mBuilder.build());

            // Both log entries are written only after notify succeeds, because an exception jumps
            // straight to the catch.
            AppLoger.appLogs(AppNotificationManager.class.getSimpleName(), "Notification generated for message Id : " + mNotificationId);
            new FirebaseDatabaseManager(null).saveAsLogs("Notification generated for message Id : " + mNotificationId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a trusted-contact confirmation from the admin number, resolving a display name for
     * the message text.
     */
    public void createConfirmationNotification(String mAdminRmn, int notificationId) {

        // This lookup and the string resource read run outside the try, so a failure in either
        // reaches the caller instead of being printed.
        String mAdminName = Database.mITDatabase.getNativeName(mAdminRmn);
        String mMessage = mAdminName + " " + CommonUtils.context.getResources().getString(R.string.trusted_contact_added);


        try {

            Intent mIntentAccept = new Intent(ApplicationBootstrap.getContext(), NotificationActionReceiver.class);
            mIntentAccept.setAction("ACTION_ACCEPT_TRUSTED_CONTACT");
            mIntentAccept.putExtra("NOTIFICATION_ID", notificationId);
            mIntentAccept.putExtra("rmn", mAdminRmn);
            mIntentAccept.putExtra("name", mAdminName);
            // The accept and reject PendingIntents share notificationId as their request code.
            // They still stay distinct because their actions differ, and different ids keep
            // different confirmations apart.
            PendingIntent mPendingAccept = PendingIntent.getBroadcast(ApplicationBootstrap.getContext(),
                    notificationId, mIntentAccept, 0);

            Intent mIntentReject = new Intent(ApplicationBootstrap.getContext(), NotificationActionReceiver.class);
            mIntentReject.setAction("NOTIFICATION_ACTION_REJECT_TRUSTED_CONTACT");
            mIntentReject.putExtra("rmn", mAdminRmn);
            mIntentReject.putExtra("NOTIFICATION_ID", notificationId);
            PendingIntent mPendingReject = PendingIntent.getBroadcast(ApplicationBootstrap.getContext(),
                    notificationId, mIntentReject, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationBootstrap.getContext(), "Application_alerts")
                    .setSmallIcon(R.drawable.splash_app_logo)
                    .setContentTitle("Confirmation")
                    .setContentText(mMessage)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(mMessage))
                    .addAction(R.drawable.ic_done_24px, "Accept", mPendingAccept)
                    .addAction(R.drawable.ic_clear_24px, "Reject", mPendingReject)
                    .setOngoing(true)
                    .setAutoCancel(false);

            mNotificationManager.notify(notificationId, mBuilder.build());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts an ongoing Accept/Reject notification using the same receiver actions as the
     * confirmation, but without the rmn or name extras.
     */
    public void createEventTriggeredNotification(String mRmn, int notificationId) {

        try {

            Intent mIntentAccept = new Intent(ApplicationBootstrap.getContext(), NotificationActionReceiver.class);
            mIntentAccept.setAction("ACTION_ACCEPT_TRUSTED_CONTACT");
            mIntentAccept.putExtra("NOTIFICATION_ID", notificationId);
            PendingIntent mPendingAccept = PendingIntent.getBroadcast(ApplicationBootstrap.getContext(), notificationId, mIntentAccept, 0);

            Intent mIntentReject = new Intent(ApplicationBootstrap.getContext(), NotificationActionReceiver.class);
            mIntentReject.setAction("NOTIFICATION_ACTION_REJECT_TRUSTED_CONTACT");
            mIntentReject.putExtra("NOTIFICATION_ID", notificationId);
            PendingIntent mPendingReject = PendingIntent.getBroadcast(ApplicationBootstrap.getContext(), notificationId, mIntentReject, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationBootstrap.getContext(), "Application_alerts")
                    .setSmallIcon(R.drawable.splash_app_logo)
                    .setContentTitle("")
                    .setContentText("")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("longer test longer test longer test longer test longer test longer test longer test longer test"))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .addAction(R.drawable.ic_done_24px, "Accept", mPendingAccept)
                    .addAction(R.drawable.ic_clear_24px, "Reject", mPendingReject)
                    .setOngoing(true)
                    .setAutoCancel(false);

            mNotificationManager.notify(notificationId, mBuilder.build());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Registers the foreground-service channel on Android 8 and later; below that, channels do not
     * exist and the method does nothing.
     */
    public void createForegroundServiceNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                NotificationChannel mChannel = new NotificationChannel("Foreground_Service", "Foreground Service", NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                mChannel.setShowBadge(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // The LOW importance given to the constructor is replaced here by HIGH before the
                // channel is registered.
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                // Once a channel id exists, registering it again does not change its importance,
                // lights or vibration, so later edits here only reach fresh installs or recreated
                // channels.
                mNotificationManager.createNotificationChannel(mChannel);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Registers the channel that createDevicesAlertNotification and
     * createDevicePendingAlertNotification post to; the id must stay "sensor_devices" to match
     * them.
     */
    public void createDeviceAlertNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                NotificationChannel mChannel = new NotificationChannel("sensor_devices", "Sensor Devices", NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // Vibration timings in milliseconds, alternating off and on, starting with a 100
                // ms delay.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        AppLoger.appLogs(AppNotificationManager.class.getName(), "createNotificationChannel() called , current android version is below 26");

    }

    /**
     * Registers the channel used by the app alert, confirmation, event and battery notifications;
     * the id must stay "Application_alerts".
     */
    public void createApplicationAlertNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                NotificationChannel mChannel = new NotificationChannel("Application_alerts", "Application Alerts", NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        AppLoger.appLogs(AppNotificationManager.class.getName(), "createNotificationChannel() called , current android version is below 26");

    }

    /**
     * Shows a custom-layout battery notification for one device; the device name and location are
     * filled in only when the id is non-empty and a row is found.
     */
    public void createBatteryNotification(String mDeviceId, String mBatlevel, int mNotificationId) {

        String mDeviceName = "";
        String mDeviceLoc = "";

        // Device details are optional; the notification is shown even if they cannot be read
        if (mDeviceId != null && mDeviceId.length() > 0) {

            try {

                Cursor mCursor = Database.mITDatabase.getDeviceData(mDeviceId);

                // Falls back to the shared-device table when the owned-device query gives no
                // cursor or no rows, closing the empty cursor first.
                if (mCursor == null || mCursor.getCount() <= 0) {
                    if (mCursor != null) mCursor.close();
                    mCursor = Database.mITDatabase.getSharedDevice(mDeviceId);
                }

                // Reads only the first row; if neither query finds one, the name and location stay
                // empty strings.
                if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {

                    mDeviceName = mCursor.getString(mCursor.getColumnIndex("dis_name"));

                    try {
                        // When reading loc_address fails, the location becomes "Shared by:  " plus
                        // the display name for the row's rmn column.
                        mDeviceLoc = mCursor.getString(mCursor.getColumnIndex("loc_address"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mDeviceLoc = "Shared by:  " + Database.mITDatabase.getNativeName(mCursor.getString(mCursor.getColumnIndex("rmn")));
                    }

                }
                // Closed on both the found and the not-found paths, once the values have been
                // copied out.
                if (mCursor != null) mCursor.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        try {

            String mTitle = "";
            String mMessage = "";

            RemoteViews remoteView = new RemoteViews(ApplicationBootstrap.getContext().getPackageName(), R.layout.notification_battery);

            // Picks the icon, title and message by level code. For example, "L" with name
            // "Kitchen" and location "Home" gives the message "Kitchen, Home\nReplace battery
            // immediately". Any other code uses the dead-battery icon with empty text. A null
            // level throws here, and the outer catch then skips the notification.
            switch (mBatlevel) {
                case "H":
                    remoteView.setImageViewResource(R.id.icon_img, R.drawable.ic_battery_high);
                    mTitle = ApplicationBootstrap.getContext().getResources().getString(R.string.label_full_battery);
                    mMessage = "";
                    break;
                case "L":
                    remoteView.setImageViewResource(R.id.icon_img, R.drawable.ic_battery_low);
                    mTitle = ApplicationBootstrap.getContext().getResources().getString(R.string.label_low_battery);
                    mMessage = mDeviceName + ", " + mDeviceLoc + "\nReplace battery immediately";
                    break;
                case "M":
                    remoteView.setImageViewResource(R.id.icon_img, R.drawable.ic_battery_medium);
                    mTitle = ApplicationBootstrap.getContext().getResources().getString(R.string.label_medium_battery);
                    mMessage = mDeviceName + " ," + mDeviceLoc + "\nBattery status changed from high to medium";
                    break;
                default:
                    remoteView.setImageViewResource(R.id.icon_img, R.mipmap.dead_battery);
                    mTitle = "";
                    mMessage = "";
                    break;

            }

            Intent mIntent = new Intent(ApplicationBootstrap.getContext(), MainActivity.class);
            mIntent.putExtra("id", mNotificationId);
            // Using the notification id as the request code, with FLAG_UPDATE_CURRENT, gives each
            // id its own intent and refreshes the "id" extra on reuse.
            PendingIntent mPendingAlertStop = PendingIntent.getActivity(ApplicationBootstrap.getContext(), mNotificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteView.setTextViewText(R.id.title_txt, mTitle);
            remoteView.setTextViewText(R.id.message_txt, mMessage);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationBootstrap.getContext(), "Application_alerts");
            builder.setSmallIcon(R.drawable.splash_app_logo);
            // DecoratedCustomViewStyle keeps the system header and frame around the RemoteViews
            // content.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteView);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setContentIntent(mPendingAlertStop);

            mNotificationManager.notify(mNotificationId, builder.build());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes the notification posted with this id; nothing happens if none is showing.
     */
    public void cancelNotification(int mNotificationId) {

        try {
            mNotificationManager.cancel(mNotificationId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void cancelAllNotification() {

        try {
            mNotificationManager.cancelAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stops and releases any previous player first, so at most one looping alarm is held at a
     * time.
     */
    public void playBeep() {

        stopBeep();

        try {

            mediaPlayer = new MediaPlayer();
            // The asset is opened as a descriptor with offset and length, because an asset file is
            // a range inside the package file rather than a file of its own.
            AssetFileDescriptor descriptor = ApplicationBootstrap.getContext().getAssets().openFd("alaram.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            // The descriptor can be closed once setDataSource has returned.
            descriptor.close();

            // A synchronous prepare must finish before start; looping keeps the alarm sounding
            // until stopBeep.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stops playback only if it is running, but always releases the player and clears the field so
     * the next playBeep starts clean.
     */
    public void stopBeep() {

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts an intrusion alert for one device whose tap opens ActivityPendingAlertNotify with the
     * device details, timestamp and acknowledgement data.
     */
    public void createDevicePendingAlertNotification(String mDevId, String mTimestamp, String mTickMark, int notificationId) {

        try {

            // Marked DEVICE_SHARED whenever the shared-device fallback query runs, even if that
            // query also finds nothing.
            String mDeviceOwnership = "DEVICE_OWN";
            Cursor mCursor = Database.mITDatabase.getDeviceData(mDevId);

            if(mCursor == null || mCursor.getCount() <= 0) {
                if (mCursor != null) mCursor.close();
                mCursor = Database.mITDatabase.getSharedDevice(mDevId);
                mDeviceOwnership = "DEVICE_SHARED";
            }

            if(mCursor != null && mCursor.moveToFirst()) {

                //set intent
                Intent intent = new Intent(ApplicationBootstrap.getContext(), ActivityPendingAlertNotify.class);

                // Turns the device type into alarm wording. For example, type "MotionSensor" and
                // name "Hall" give the data extra: Motion Alarm detected "Hall".
                String mIsAlarm = mCursor.getString(mCursor.getColumnIndex("type")).replace("Sensor", " Alarm");
                mIsAlarm = mIsAlarm + " detected ";
                intent.putExtra("data", mIsAlarm + "\"" + mCursor.getString(mCursor.getColumnIndex("dis_name")) + "\"");
                intent.putExtra("thingKey", mDevId);

                intent.putExtra("timestamp", mTimestamp);
                intent.putExtra("notification_id", notificationId);

                String mLocName = "";

                try {

                    // If either location column cannot be read, the catch puts "Shared by:" and
                    // the owner's display name in the location extras.
                    intent.putExtra("location_name", mCursor.getString(mCursor.getColumnIndex("loc_name")));
                    intent.putExtra("location_address", mCursor.getString(mCursor.getColumnIndex("loc_address")));
                    mLocName = mCursor.getString(mCursor.getColumnIndex("loc_name"));

                }catch (Exception ex) {
                    ex.printStackTrace();
                    String mAdminName = Database.mITDatabase.getNativeName(mCursor.getString(mCursor.getColumnIndex("rmn")));
                    intent.putExtra("location_name", "Shared by:");
                    intent.putExtra("location_address", mAdminName);

                    mLocName = "Shared by: " + mAdminName;
                }

                intent.putExtra("name", mCursor.getString(mCursor.getColumnIndex("dis_name")));
                intent.putExtra("isalaram", mCursor.getString(mCursor.getColumnIndex("type")));

                intent.putExtra("ackData", mTickMark);
                intent.putExtra("DEVICE_OWNERSHIP", mDeviceOwnership);
                intent.putExtra("NOTIFICATION_ID", notificationId);
                //set pending intent for starting activity through notification
                PendingIntent pIntent = PendingIntent.getActivity(ApplicationBootstrap.getContext(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

                //Build notification
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationBootstrap.getContext(), "sensor_devices")
                        .setSmallIcon(R.drawable.splash_app_logo)
                        .setContentTitle("Intrusion Alert")
                        .setContentText(mCursor.getString(mCursor.getColumnIndex("dis_name")) + ", " + mLocName)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                mNotificationManager.notify(notificationId, mBuilder.build());

            } else {
                // Reached when neither table has a row for the device, so no notification is
                // posted.
                AppLoger.appErrorLogs(AppNotificationManager.class.getName(), "device data cursor may be null");
            }
            // Closes whichever cursor was used last, on both the posted and the logged branches.
            if (mCursor != null) mCursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
