/*
 * Chooses the first screen from the isFrom extra on first creation, then acts as the
 * LocationCommunicationListener for the location fragments. Each data method passes straight
 * through to Database.mITDatabase, and locationValues builds the name, address, type and picture
 * columns shared by insert and update. Activity results go to every attached fragment, and
 * showChildFragment moves to the UI thread before changing fragments.
 */
package com.quavozo.smartthings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galsavik.nbiotcommons.myLocation.fragments.FragmentLocationDetails;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentNewLocation;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentUpdateLocation;
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationCommunicationListener;
import com.quavozo.smartthings.database.Database;

/**
 * Hosts the location screens: "ADD_NEW_LOCATION", "ADD_NEW_LOCATION_INSTALLATION_FLOW" and "LOCATION_DETAILS" (+ id).
 */
public class LocationActivity extends BaseActivity implements LocationCommunicationListener {

    /**
     * locationId is read only for LOCATION_DETAILS; the add flows ignore it.
     */
    public static void start(Context context, String isFrom, String locationId) {
        context.startActivity(new Intent(context, LocationActivity.class).putExtra("isFrom", isFrom).putExtra("locationId", locationId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            String isFrom = getIntent().getStringExtra("isFrom");
            // The constant comes first in equals, so a missing extra compares as false instead of
            // throwing.
            if ("LOCATION_DETAILS".equals(isFrom)) {
                showFragment(FragmentLocationDetails.Companion.getInstance(getIntent().getStringExtra("locationId")), false,
                        FragmentLocationDetails.class.getName(), false, false);
            } else {
                // Any other isFrom, including null, opens the add form, and only
                // ADD_NEW_LOCATION_INSTALLATION_FLOW sets its flag to true.
                showFragment(FragmentNewLocation.Companion.getInstance("ADD_NEW_LOCATION_INSTALLATION_FLOW".equals(isFrom)), false,
                        FragmentNewLocation.class.getName(), false, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the picture pick is started by the activity (request 100)
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every fragment receives every result, so each one must check requestCode itself.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Cursor getAllDevices(@NonNull String deviceType) {
        // The cursor goes to the caller unchanged, and the caller must close it.
        return Database.mITDatabase.getAllDevices(deviceType);
    }

    @Override
    public void showChildFragment(@NonNull final Fragment fragment, final boolean addToBackStack, @NonNull final String title, boolean anim, final boolean clearBackStack) {
        // called from server listeners on worker threads too
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addToBackStack fills both the second and the fourth argument, and anim is
                // dropped.
                showFragment(fragment, addToBackStack, title, addToBackStack, clearBackStack);
            }
        });
    }

    @Override
    public void startInstallDeviceActivity(@NonNull String mDeviceId, @NonNull String mLocationId, @NonNull String devicesType) {
        // devicesType is sent as InstallDeviceActivity's operation extra.
        InstallDeviceActivity.start(this, mDeviceId, mLocationId, devicesType);
    }

    @Override
    public void setUpActionBar(boolean setDisplayAsUpEnable, int homeAsUpIndicatorImage, @NonNull String title) {
        // setDisplayAsUpEnable and the indicator image are ignored; only the title changes.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Contains no location_id, so updates through it never change a row's id.
     */
    private ContentValues locationValues(String address, String locationName, String locationType, String locationPic) {
        ContentValues values = new ContentValues();
        values.put("loc_name", locationName);
        values.put("loc_address", address);
        values.put("loc_type", locationType);
        values.put("loc_pic", locationPic);
        return values;
    }

    @Override
    public String saveLocationData(@NonNull String address, @NonNull String locationName, @NonNull String locationType, @NonNull String locationId, @NonNull String locationPic) {
        ContentValues values = locationValues(address, locationName, locationType, locationPic);
        // Only inserts set location_id, using the UUID made by FragmentNewLocation.
        values.put("location_id", locationId);
        // Returns whatever insertLocation returns; FragmentNewLocation.submit ignores it.
        return Database.mITDatabase.insertLocation(values);
    }

    @Override
    public Cursor getLocationWithLinkedDevices(@NonNull String mLocationId) {
        return Database.mITDatabase.getLocationWithLinkedDevices(mLocationId);
    }

    @Override
    public int updateLocationDetails(@NonNull String address, @NonNull String locationName, @NonNull String locationType, @NonNull String locationId, @NonNull String locationPic) {
        // The location id selects the row to change; the count that comes back is ignored by
        // FragmentUpdateLocation.updateLocation.
        return Database.mITDatabase.updateLocation(locationValues(address, locationName, locationType, locationPic), locationId);
    }

    @Override
    public void onUpdateLocation(@NonNull String locationId) {
        // Pushes the edit form over the current screen with the second and fourth arguments true,
        // unlike the first screen in onCreate, which passes false for both.
        showFragment(FragmentUpdateLocation.Companion.getInstance(locationId), true, FragmentUpdateLocation.class.getName(), true, false);
    }

    @Override
    public Cursor getLocation(@NonNull String mLocationId) {
        // The caller closes the cursor, as FragmentUpdateLocation.displayLocation does.
        return Database.mITDatabase.getLocation(mLocationId);
    }

    @Override
    public void deleteLocation(@NonNull String locationId, boolean errorFromServer) {
        // after a refused add only the row saved beforehand goes; after a removal the devices leave it too
        if (errorFromServer) {
            Database.mITDatabase.deleteLocationOnError(locationId);
        } else {
            Database.mITDatabase.deleteLocation(locationId);
        }
    }
}
