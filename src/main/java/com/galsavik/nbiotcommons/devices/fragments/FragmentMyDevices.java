/*
 * Lists the user's devices in a RecyclerView and lets a bottom-sheet filter narrow them by
 * installation state. The host activity, cast to FragmentMyDevicesInterface on attach, receives
 * title changes and device taps. loadData fetches from DevicesManager for the current filter, then
 * either creates the adapter once or swaps its dataset. The filter listener updates the label and
 * state before reloading, and the tap listener routes each device by its installation state.
 */
package com.galsavik.nbiotcommons.devices.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.devices.DevicesManager;
import com.galsavik.nbiotcommons.devices.MyDevicesBottomMenuListener;
import com.galsavik.nbiotcommons.devices.MyDevicesBottomMenuManager;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.devices.adapter.AdapterMyDevices;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener;

import java.util.ArrayList;

/**
 * My devices: all, ready to install, installed, shared or lost devices, chosen with the filter sheet.
 */
public class FragmentMyDevices extends Fragment {
    /**
     * Host callbacks; null until onAttach runs.
     */
    private FragmentMyDevicesInterface mInterface;
    private RecyclerView mRecyclerView;
    private AdapterMyDevices mAdapter;
    /**
     * Replaced on every loadData and handed to the adapter, so tap positions index the same list
     * the adapter shows.
     */
    private ArrayList<NBIoTDevice> mDevices;
    /**
     * Label of the chosen filter, used as the screen title.
     */
    private String mSelectedMenu;
    /**
     * Installation state passed to DevicesManager; starts at CommonConstants.ALL_DEVICES for the
     * first load.
     */
    private String mSelectedType = CommonConstants.ALL_DEVICES;

    private final RecyclerViewOnClickListener mClickListener = new RecyclerViewOnClickListener() {
        @Override
        public void onClick(View view) {
            NBIoTDevice device = mDevices.get(mRecyclerView.getChildAdapterPosition(view));
            // Any state other than ready-to-install, shared or lost falls to the default branch
            // and is treated as installed.
            switch (device.getInstallationState()) {
                case CommonConstants.READY_TO_INSTALL:
                    mInterface.onClickReadyToInstall(device.getDeviceId());
                    break;
                case CommonConstants.SHARED:
                    mInterface.onClickShared(device.getDeviceId());
                    break;
                case CommonConstants.LOST:
                    mInterface.onClickLost(device.getDeviceId());
                    break;
                default:
                    // The installed callback gets a null second argument from this list.
                    mInterface.onClickInstalled(device.getDeviceId(), null);
                    break;
            }
        }
    };

    private final MyDevicesBottomMenuListener mMenuListener = new MyDevicesBottomMenuListener() {
        @Override
        public void onSelected(String menu, String installStatus) {
            // Both fields are set before loadData, which reads mSelectedType; the title comes from
            // the menu label.
            mSelectedMenu = menu;
            mSelectedType = installStatus;
            mInterface.onChangeTitle(menu);
            loadData();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement FragmentMyDevicesInterface.
        mInterface = (FragmentMyDevicesInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu that carries the filter action.
        setHasOptionsMenu(true);
        // getString needs an attached fragment, so this is set here rather than in a field
        // initializer, which runs at construction.
        mSelectedMenu = getString(R.string.all_devices);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // The layout manager and the first load wait for the view, because loadData needs
        // mRecyclerView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        loadData();
    }

    private void loadData() {
        mDevices = new DevicesManager().getDevices(mSelectedType);
        // The first load creates the adapter, wires the tap listener and attaches it; later loads
        // reuse it.
        if (mAdapter == null) {
            mAdapter = new AdapterMyDevices(mDevices);
            mAdapter.setClickListener(mClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Later loads pass the new list to the existing adapter instead of building another
            // one.
            mAdapter.updateDataset(mDevices);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing items first, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_my_devices, menu);
        // Re-applies the filter label as title each time the menu is rebuilt.
        mInterface.onChangeTitle(mSelectedMenu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter_devices) {
            // A new sheet is built on each tap and given the current label; the choice comes back
            // through mMenuListener.
            MyDevicesBottomMenuManager menuManager = new MyDevicesBottomMenuManager(getActivity(), mSelectedMenu);
            menuManager.setListener(mMenuListener);
            menuManager.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
