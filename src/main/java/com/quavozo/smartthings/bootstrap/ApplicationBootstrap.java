/*
 * Sets up process-wide state when the app process starts. It stores the application context in a
 * static field, opens the shared database, and passes the theme colors, context, server address,
 * database and app icon to the commons library. It then creates three notification channels. Other
 * code reads the context through getContext, which returns null until onCreate has run.
 */
package com.quavozo.smartthings.bootstrap;

import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.notification.AppNotificationManager;

public class ApplicationBootstrap extends Application {

    /**
     * Static so any class can reach the application context without holding a reference. It is
     * assigned once, in onCreate.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Database.mITDatabase is built from this context when the class is first touched
        mContext = getApplicationContext();
        Database.mITDatabase.open();

        // The server address is the "ASIP" preference (set from the login screen's config dialog)
        CommonUtils.INSTANCE.initCommon(
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorAccent),
                mContext,
                AppSharedPreference.Companion.getInstance(mContext).fetchStringPreference("ASIP", ""),
                Database.mITDatabase,
                getApplicationInfo().icon,
                CommonConstants.HOME_SECURE);

        // Channels are created at every process start, before any code in the process can post a
        // notification.
        AppNotificationManager notificationManager = AppNotificationManager.getInstance();
        notificationManager.createForegroundServiceNotificationChannel();
        notificationManager.createDeviceAlertNotificationChannel();
        notificationManager.createApplicationAlertNotificationChannel();
    }
}
