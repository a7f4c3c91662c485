/*
 * Opened through start with a device id, a location id and an operation in the extras. On first
 * creation it reads the device's type from the local database and shows
 * FragmentHowToInstallProduct with all four values. The fragments then call back through the two
 * interfaces to set the title, list locations, open LocationActivity and push further pages. After
 * recreation the restored fragments stay and no new guide is added.
 */
package com.quavozo.smartthings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galsavik.nbiotcommons.home.HomeCommonInterface;
import com.galsavik.nbiotcommons.myLocation.interfaces.InstallDeviceLocationInterface;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.productCatalogue.fragments.FragmentHowToInstallProduct;

/**
 * Installs a ready-to-install device: the installation guide, then (ACTION_SELECT_LOCATION) the choice of a location,
 * or (ACTION_INSTALL) straight the device's name and trusted contacts at the given location.
 */
public class InstallDeviceActivity extends BaseActivity implements InstallDeviceLocationInterface, HomeCommonInterface {

    /**
     * The operation extra is passed through to the guide unchanged; callers here pass
     * ACTION_SELECT_LOCATION or a device type.
     */
    public static void start(Context context, String deviceId, String locationId, String operation) {
        context.startActivity(new Intent(context, InstallDeviceActivity.class)
                .putExtra("deviceId", deviceId).putExtra("locationId", locationId).putExtra("operation", operation));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            String deviceId = getIntent().getStringExtra("deviceId");
            // Stays null when the device has no local row or the query gives no cursor, and the
            // guide then receives DOORSENSOR.
            String deviceType = null;
            Cursor cursor = Database.mITDatabase.getDevice(deviceId);
            if (cursor != null && cursor.moveToFirst()) {
                deviceType = cursor.getString(cursor.getColumnIndex("type"));
            }
            if (cursor != null) {
                cursor.close();
            }
            showFragment(FragmentHowToInstallProduct.getInstance(getIntent().getStringExtra("locationId"), deviceId,
                    getIntent().getStringExtra("operation"), deviceType == null ? "DOORSENSOR" : deviceType), false,
                    FragmentHowToInstallProduct.class.getName(), false, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow enabled in onCreate acts like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUpActionBar(boolean setDisplayAsUpEnable, int homeAsUpIndicatorImage, @NonNull String title, @NonNull String subTitle) {
        // setDisplayAsUpEnable and the indicator image are ignored, so the up arrow set in
        // onCreate stays.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subTitle);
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
    public void showChildFragment(@NonNull Fragment fragment, boolean addToBackStack, @NonNull String title, boolean anim, boolean clearBackStack) {
        // The second argument is always true here, the caller's addToBackStack goes to the fourth,
        // and anim is not passed on.
        showFragment(fragment, true, title, addToBackStack, clearBackStack);
    }
}
