/*
 * Builds a checkable list of HomeSecureModel devices taken from DevicesManager.getDevices("1"),
 * minus those passed in the "DEVICES" extra. When the positive button is pressed, it returns the
 * checked devices in the order they were checked. The adapter reports check changes by list
 * position. Those positions index mDevices because the adapter was given that same list.
 */
package com.quavozo.smartthings.contacts.selectdevices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.devices.DevicesManager;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.devices.adapter.AdapterSelectMultipleDevices;
import com.galsavik.nbiotcommons.devices.adapter.SelectMultipleDevicesListener;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.R;

import java.util.ArrayList;

/** Picks installed devices not yet in the "DEVICES" extra and returns the picked ones under "DEVICES". */
public class SelectDevicesActivity extends AppCompatActivity implements SelectMultipleDevicesListener {

    /**
     * The candidate devices shown in the list; the adapter holds this same list, so its positions
     * index here.
     */
    private final ArrayList<NBIoTDevice> mDevices = new ArrayList<>();
    /**
     * Checked devices in check order; unchecking removes a device by equality.
     */
    private final ArrayList<NBIoTDevice> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_devices);
        setTitle(R.string.title_select_devices);
        for (NBIoTDevice device : new DevicesManager().getDevices("1")) {
            if (device instanceof HomeSecureModel) {
                mDevices.add(device);
            }
        }
        ArrayList<NBIoTDevice> linked = getIntent().getParcelableArrayListExtra("DEVICES");
        // Filtered before the adapter is created, so every reported position refers to the
        // filtered list.
        CommonUtils.INSTANCE.removeSubset(mDevices, linked);

        RecyclerView recyclerView = findViewById(R.id._recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterSelectMultipleDevices(mDevices, this));
        findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing is checked, the result carries an empty list. Leaving by back press
                // sends no intent and keeps the default canceled result.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("DEVICES", mSelected));
                finish();
            }
        });
    }

    @Override
    public void onCheck(String deviceId, int position) {
        mSelected.add(mDevices.get(position));
    }

    @Override
    public void onUnCheck(String deviceId, int position) {
        // ArrayList.remove(Object) drops the first element equal to this device.
        mSelected.remove(mDevices.get(position));
    }
}
