/*
 * Main screen: a navigation drawer switches top-level pages in the container, and the activity
 * implements the callback interfaces those pages use, mostly forwarding to Database.mITDatabase,
 * AppSharedPreference or other activities. mUpEnabled, set by setUpActionBar, decides whether the
 * toolbar's home button opens the drawer. The KEY_ACTION_LOGOUT_APP local broadcast and logOut
 * both end in goToLogin, which records the landing screen, starts AuthenticationNewActivity and
 * finishes this activity.
 */
package com.quavozo.smartthings;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.devices.fragments.FragmentDeviceDetails;
import com.galsavik.nbiotcommons.devices.fragments.FragmentMyDevices;
import com.galsavik.nbiotcommons.devices.fragments.FragmentMyDevicesInterface;
import com.galsavik.nbiotcommons.devices.fragments.FragmentSharedDeviceDetails;
import com.galsavik.nbiotcommons.devices.installed.FragmentInstalledDeviceTrustedContacts;
import com.galsavik.nbiotcommons.home.HomeCommonInterface;
import com.galsavik.nbiotcommons.home.HomeScreenDataManager;
import com.galsavik.nbiotcommons.home.JioHomeSecure.HomeSecureInterface;
import com.galsavik.nbiotcommons.home.JioHomeSecure.fragment.FragmentHome;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentMyLocations;
import com.galsavik.nbiotcommons.myLocation.interfaces.InstallDeviceLocationInterface;
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationInterface;
import com.galsavik.nbiotcommons.profile.FragmentProfile;
import com.galsavik.nbiotcommons.profile.ProfileInterface;
import com.galsavik.nbiotcommons.settings.fragment.FragmentSettings;
import com.galsavik.nbiotcommons.settings.fragment.SettingsInterface;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.google.android.material.navigation.NavigationView;
import com.quavozo.smartthings.authentication.AuthenticationNewActivity;
import com.quavozo.smartthings.contacts.TrustedContactsActivity;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.history.EventHistoryActivity;
import com.quavozo.smartthings.notification.AppNotificationManager;
import com.quavozo.smartthings.productCatalogue.fragments.FragmentHowToInstallProduct;
import com.quavozo.smartthings.productCatalogue.fragments.FragmentProductCatalogue;

import org.json.JSONArray;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements HomeSecureInterface, HomeCommonInterface,
        ProfileInterface, SettingsInterface, LocationInterface, InstallDeviceLocationInterface, FragmentMyDevicesInterface {

    /**
     * Assigned in onCreate before the navigation listener is attached, so the listener and Back
     * always find it set.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Starts false, so until a page sets an up indicator the home button opens the drawer.
     */
    private boolean mUpEnabled;

    /**
     * Receives only while registered, which is from onCreate until onDestroy.
     */
    private final BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            goToLogin();
        }
    };

    private final NavigationView.OnNavigationItemSelectedListener mNavigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // The drawer closes for every item, including an id that matches no branch.
            mDrawerLayout.closeDrawer(GravityCompat.START);
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                // Home passes false as the second argument and true as the fifth, the position
                // showChildFragment fills from clearBackStack; the other pages pass true, true,
                // false.
                showFragmentNavigationDrawer(FragmentHome.Companion.getInstance(), false, FragmentHome.class.getName(), false, true);
            } else if (id == R.id.nav_locations) {
                showFragmentNavigationDrawer(new FragmentMyLocations(), true, FragmentMyLocations.class.getName(), true, false);
            } else if (id == R.id.nav_profile) {
                showFragmentNavigationDrawer(new FragmentProfile(), true, FragmentProfile.class.getName(), true, false);
            } else if (id == R.id.nav_settings) {
                showFragmentNavigationDrawer(new FragmentSettings(), true, FragmentSettings.class.getName(), true, false);
            } else if (id == R.id.nav_catalogue) {
                showFragmentNavigationDrawer(new FragmentProductCatalogue(), true, FragmentProductCatalogue.class.getName(), true, false);
            } else if (id == R.id.nav_my_devices) {
                showFragmentNavigationDrawer(new FragmentMyDevices(), true, FragmentMyDevices.class.getName(), true, false);
            } else if (id == R.id.nav_trusted_contacts) {
                // Trusted contacts opens its own activity instead of a page in the container.
                startActivity(new Intent(MainActivity.this, TrustedContactsActivity.class));
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(mNavigationListener);
        // The action must match the sender's string exactly for goToLogin to run.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver, new IntentFilter("KEY_ACTION_LOGOUT_APP"));

        // opened from the battery notification
        if (getIntent().hasExtra("id")) {
            // Checked on every creation, including recreation with the same intent, so the cancel
            // can repeat harmlessly.
            AppNotificationManager.getInstance().cancelNotification(getIntent().getIntExtra("id", 0));
        }
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the restored page stays.
            showFragment(FragmentHome.Companion.getInstance(), false, FragmentHome.class.getName(), false, false);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the drawer icon opens the drawer; an up arrow is handled by the shown fragment
        if (item.getItemId() == android.R.id.home && !mUpEnabled) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        // the device details menu: the device's trusted contacts and its event history
        if (item.getItemId() == R.id.action_device_trusted_contacts || item.getItemId() == R.id.action_device_history) {
            // The fragment in R.id.container must have arguments; the device id is read from them
            // with FragmentDeviceDetails's key.
            String deviceId = getSupportFragmentManager().findFragmentById(R.id.container).getArguments()
                    .getString(FragmentDeviceDetails.KEY_ARG_DEVICE_ID);
            if (item.getItemId() == R.id.action_device_trusted_contacts) {
                showFragment(FragmentInstalledDeviceTrustedContacts.getInstance(deviceId), true,
                        FragmentInstalledDeviceTrustedContacts.class.getName(), true, false);
            } else {
                Cursor cursor = Database.mITDatabase.getDeviceData(deviceId);
                Intent intent = new Intent(this, EventHistoryActivity.class).putExtra("device_id", deviceId);
                // device_type is added only when the device has a row, so EventHistoryActivity may
                // receive just the id.
                if (cursor != null && cursor.moveToFirst()) {
                    intent.putExtra("device_type", cursor.getString(cursor.getColumnIndex("type")));
                }
                if (cursor != null) {
                    cursor.close();
                }
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and pops pages only when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // results of activity-level requests (profile picture pick and crop)
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Each attached fragment gets every result and must filter on requestCode.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void goToLogin() {
        AppSharedPreference.Companion.getInstance(this).saveStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN");
        startActivity(new Intent(this, AuthenticationNewActivity.class));
        // Finishing removes this activity, so the login screen does not lead back here.
        finish();
    }

    // HomeCommonInterface
    @Override
    public void setUpActionBar(boolean setDisplayAsUpEnable, int homeAsUpIndicatorImage, @NonNull String title, @NonNull String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        // Kept for onOptionsItemSelected, which opens the drawer only when this is false.
        mUpEnabled = setDisplayAsUpEnable;
        // The home button is always shown; the flag only picks the caller's icon or a
        // DrawerArrowDrawable.
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (setDisplayAsUpEnable) {
            actionBar.setHomeAsUpIndicator(homeAsUpIndicatorImage);
        } else {
            actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(actionBar.getThemedContext()));
        }
        actionBar.setTitle(title);
        actionBar.setSubtitle(subTitle);
    }

    // HomeSecureInterface
    @Override
    public void onAdvertiseSelect(int advertiseId) {
        switch (advertiseId) {
            case CommonConstants.ADVERTISE_NO_DEVICE_OWN: // no device owned
                showFragment(new FragmentProductCatalogue(), true, FragmentProductCatalogue.class.getName(), true, false);
                break;
            case CommonConstants.ADVERTISE_DEVICE_READY_TO_INSTALL: // devices ready to install
                // The query result is only read: the first device it returns is opened, and an
                // empty result or a null cursor does nothing.
                Cursor cursor = Database.mITDatabase.getAllDevices("0");
                if (cursor != null && cursor.moveToFirst()) {
                    onClickReadyToInstall(cursor.getString(cursor.getColumnIndex("device_id")));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case CommonConstants.ADVERTISE_ADD_LOCATION: // no location
                // The location id is empty because LocationActivity reads it only for
                // LOCATION_DETAILS.
                startAddLocationActivity("ADD_NEW_LOCATION", "");
                break;
            case CommonConstants.ADVERTISE_ADD_TRUSTED_CONTACT: // no trusted contact
                startActivity(new Intent(this, TrustedContactsActivity.class));
                break;
        }
    }

    @Override
    public void onDeviceClick(String deviceId) {
        Cursor cursor = Database.mITDatabase.getSharedDevice(deviceId);
        // Any row from the shared-device query marks the device as shared; a null cursor counts as
        // installed.
        boolean shared = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (shared) {
            onClickShared(deviceId);
        } else {
            // isTrustedSized is null here and onClickInstalled does not read it.
            onClickInstalled(deviceId, null);
        }
    }

    @Override
    public void onCancelNotification(int notificationId) {
        AppNotificationManager.getInstance().cancelNotification(notificationId);
    }

    @Override
    public void updateDeviceAlertState(boolean state, JSONArray deviceArray) {
        ContentValues values = new ContentValues();
        // The state is stored as the text true or false, and the same values are written to every
        // id in deviceArray.
        values.put("alert_notification", String.valueOf(state));
        for (int i = 0; i < deviceArray.length(); i++) {
            Database.mITDatabase.updateDeviceAlert(values, deviceArray.optString(i));
        }
    }

    @Override
    public ArrayList<NBIoTDevice> getHomeScreenDataList() {
        // A new HomeScreenDataManager is built on each call.
        return new HomeScreenDataManager().getHomeScreenData();
    }

    // ProfileInterface
    @Override
    public void logOut() {
        // Posted to the UI thread so callers on any thread can use it; tables and notifications
        // are cleared before the login screen opens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Database.mITDatabase.clearAllTables();
                AppNotificationManager.getInstance().cancelAllNotification();
                goToLogin();
            }
        });
    }

    @Override
    public void logSaveUserData() {
        // nothing calls it
    }

    // SettingsInterface: asks for the emergency number of SECURITY, MEDICAL or FIRE and stores it in that preference
    @Override
    public void onRequestDoOperation(final String operation) {
        final EditText numberEdt = new EditText(this);
        numberEdt.setInputType(InputType.TYPE_CLASS_PHONE);
        // The field starts with the number saved under the operation name, or empty when none is
        // saved.
        numberEdt.setText(AppSharedPreference.Companion.getInstance(this).fetchStringPreference(operation, ""));
        new AlertDialog.Builder(this)
                .setTitle(operation)
                .setView(numberEdt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved trimmed, and only on OK; Cancel keeps the old value. The operation
                        // string serves as both the dialog title and the preference key.
                        AppSharedPreference.Companion.getInstance(MainActivity.this)
                                .saveStringPreference(operation, numberEdt.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // LocationInterface and InstallDeviceLocationInterface
    @Override
    public String saveLocation(@NonNull ContentValues contentValues) {
        // Returns what insertLocation returns, unchanged.
        return Database.mITDatabase.insertLocation(contentValues);
    }

    @Override
    public void startAddLocationActivity(@NonNull String isFrom, @NonNull String locationId) {
        LocationActivity.start(this, isFrom, locationId);
    }

    @Override
    public Cursor getAllLocations(@NonNull String locationType) {
        // An empty type means all locations; any other value filters by that type.
        return locationType.isEmpty() ? Database.mITDatabase.getAllLocations() : Database.mITDatabase.getAllLocations(locationType);
    }

    @Override
    public void updateDevices(@NonNull ContentValues contentValues, @NonNull String deviceId) {
        Database.mITDatabase.updateDevice(contentValues, deviceId);
    }

    @Override
    public void showChildFragment(@NonNull Fragment fragment, boolean addToBackStack, @NonNull String title, boolean anim, boolean clearBackStack) {
        // The second argument is always true, the caller's addToBackStack goes to the fourth, and
        // anim is not passed on.
        showFragment(fragment, true, title, addToBackStack, clearBackStack);
    }

    // FragmentMyDevicesInterface
    @Override
    public void onChangeTitle(String newTitle) {
        getSupportActionBar().setTitle(newTitle);
    }

    @Override
    public void onClickInstalled(String mDeviceId, String isTrustedSized) {
        // isTrustedSized is ignored; installed and lost devices open the same details page.
        showFragment(FragmentDeviceDetails.getInstance(mDeviceId), true, FragmentDeviceDetails.class.getName(), true, false);
    }

    @Override
    public void onClickLost(String mDeviceId) {
        showFragment(FragmentDeviceDetails.getInstance(mDeviceId), true, FragmentDeviceDetails.class.getName(), true, false);
    }

    @Override
    public void onClickShared(String mDeviceId) {
        // Shared devices get their own details page, keyed by the same device id.
        showFragment(FragmentSharedDeviceDetails.getInstance(mDeviceId), true, FragmentSharedDeviceDetails.class.getName(), true, false);
    }

    @Override
    public void onClickReadyToInstall(String mDeviceId) {
        // No location id is passed, so the installation starts by choosing a location.
        InstallDeviceActivity.start(this, mDeviceId, null, "ACTION_SELECT_LOCATION");
    }
}
