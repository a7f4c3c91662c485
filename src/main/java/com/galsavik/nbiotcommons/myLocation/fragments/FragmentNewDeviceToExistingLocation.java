/*
 * Screen for adding a device to an existing location. It shows the location and device details
 * stored in the local database, lists accepted trusted contacts so the user can pick them, and
 * sends the location, the device and the picked contact ids to the server. getInstance supplies
 * the arguments, onCreate reads them, onViewCreated builds the contact list and binds the views,
 * and onStart fills in the texts. updateDeviceLocation stores the selected ids in
 * mSelectedContactIds before posting, and mServerCommunicationListener reads them back. On a 200
 * or 202 reply it writes the result to the database, broadcasts KEY_ACTION_UPDATE_DATA and
 * finishes the host activity.
 */
package com.galsavik.nbiotcommons.myLocation.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.selectcontacts.AdapterSelectMultipleContacts;
import com.galsavik.nbiotcommons.contacts.selectcontacts.SelectMultiContactsClickListener;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.contacts.trusted.adapter.AdapterTrustedContacts;
import com.galsavik.nbiotcommons.dialogs.ProgressDialog;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewDeviceToExistingLocation extends Fragment {

    /**
     * Bundle keys shared by getInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    public static final String KEY_ARG_LOCATION_ID = "ARG_LOCATION_ID";
    public static final String KEY_ARG_DEVICE_ID   = "ARG_DEVICE_ID";

    private TextView mLocationNameTxt;
    private EditText mDisplayNameEdt;
    private TextView mIMEITxt;
    private TextView mSerialNumberTxt;
    private RecyclerView mRecyclerView;
    private AdapterTrustedContacts mAdapter;
    private String mLocationId;
    private String mDeviceId;
    private RelativeLayout mNoContentFoundLay;
    /**
     * Shared by reference with the selection adapter and with onActivityResult. Each row's last
     * constructor flag is set when the contact already holds this device.
     */
    private ArrayList<TrustedContactModel> mTrustedContactList;
    private ProgressDialog progressDialogFragment;
    private AdapterSelectMultipleContacts mSelectMultiContactAdapter;
    /**
     * Filled in updateDeviceLocation just before the request is sent. The response listener
     * iterates it afterwards, so it must be set before a reply can arrive.
     */
    private ArrayList<String> mSelectedContactIds;

    private View.OnClickListener addTrustedConatcsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs the whole install flow: validation, then the server request, whose reply is handled by
     * mServerCommunicationListener.
     */
    private View.OnClickListener installBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateDeviceLocation();
        }
    };


    private View.OnClickListener mNewDeviceFoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getActivity(), "New device found,", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Packs both ids into the fragment arguments so they survive recreation. Returns null only if
     * building the bundle throws.
     */
    public static FragmentNewDeviceToExistingLocation getInstance(String locationId, String deviceId) {
        try {
            FragmentNewDeviceToExistingLocation fragment = new FragmentNewDeviceToExistingLocation();
            Bundle mBundle = new Bundle();
            mBundle.putString(KEY_ARG_LOCATION_ID, locationId);
            mBundle.putString(KEY_ARG_DEVICE_ID, deviceId);
            fragment.setArguments(mBundle);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu run, which replaces the host menu with menu_home.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mLocationId = getArguments().getString(KEY_ARG_LOCATION_ID);
            mDeviceId = getArguments().getString(KEY_ARG_DEVICE_ID);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_device_to_existing_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialiseViews(view);
    }

    /**
     * Everything runs inside one try block. An exception while reading the cursor skips the rest,
     * leaving the install button unwired and the text fields unbound.
     */
    private void initialiseViews(View view) {
        try {
            mSelectedContactIds = new ArrayList<>();
            mRecyclerView = view.findViewById(R.id.mRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mRecyclerView.setHasFixedSize(true);
            mNoContentFoundLay = view.findViewById(R.id.no_content_found_layout);

            // Only contacts in the accepted state are offered. Each row's device_ids is a
            // comma-joined string of device ids.
            Cursor mCursor = CommonUtils.databaseInterface.onRequestGetTrustedContacts("accepted");
            mTrustedContactList = new ArrayList<TrustedContactModel>();
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    // String.contains is called with mDeviceId, so the device id must be non-null
                    // whenever a row has device_ids. For example, a device_ids value of "d1,d2"
                    // with device "d2" marks the contact as already linked.
                    if (mCursor.getString(mCursor.getColumnIndex("device_ids")) != null && mCursor.getString(mCursor.getColumnIndex("device_ids")).contains(mDeviceId)) {
                        TrustedContactModel mContact = new TrustedContactModel(mCursor.getString(mCursor.getColumnIndex("c_name")),
                                mCursor.getString(mCursor.getColumnIndex("c_number")),
                                mCursor.getString(mCursor.getColumnIndex("thumbnail")),
                                mCursor.getString(mCursor.getColumnIndex("device_ids")),
                                0, false, true);
                        mTrustedContactList.add(mContact);
                    } else {
                        TrustedContactModel mContact = new TrustedContactModel(mCursor.getString(mCursor.getColumnIndex("c_name")),
                                mCursor.getString(mCursor.getColumnIndex("c_number")),
                                mCursor.getString(mCursor.getColumnIndex("thumbnail")),
                                mCursor.getString(mCursor.getColumnIndex("device_ids")),
                                0, false, false);
                        mTrustedContactList.add(mContact);
                    }
                } while (mCursor.moveToNext());
                // The do/while always adds one model per row, so an open cursor with a first row
                // gives a non-empty list and the list view is shown.
                if (mTrustedContactList.size() > 0) {
                    changeViewVisibility(true);
                    mSelectMultiContactAdapter = new AdapterSelectMultipleContacts(mTrustedContactList, 0, mContactClickListener);
                    mRecyclerView.setAdapter(mSelectMultiContactAdapter);
                } else {
                    changeViewVisibility(false);
                }
            } else {
                changeViewVisibility(false);
            }
            // The cursor is closed here only after every row has been copied into models.
            if (mCursor != null) {
                mCursor.close();
            }

            Button mInstallCompleteBtn = view.findViewById(R.id.complete_btn);
            mInstallCompleteBtn.setOnClickListener(installBtnListener);

            mDisplayNameEdt = view.findViewById(R.id.display_name_txt);
            mLocationNameTxt = view.findViewById(R.id.location_name_txt);
            mSerialNumberTxt = view.findViewById(R.id.serial_number_txt);
            mIMEITxt = view.findViewById(R.id.imei_number_txt);

            TextView addContactsTxt = view.findViewById(R.id.add_trusted_contacts_txt);
            addContactsTxt.setEnabled(false);
            addContactsTxt.setOnClickListener(addTrustedConatcsListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already added by the host, so only menu_home is shown while
        // this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows exactly one of the recycler and the no-content layout: true shows the list, false
     * shows the empty state.
     */
    private void changeViewVisibility(boolean showView) {
        try {
            if (showView) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoContentFoundLay.setVisibility(View.GONE);
            } else {
                mNoContentFoundLay.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is sent when the display name is blank; displayNameValidator has already shown the
     * error toast in that case.
     */
    private void updateDeviceLocation() {
        try {
            if (displayNameValidator()) {
                progressDialogFragment = new ProgressDialog(getActivity(), getString(R.string.progress_message));
                // The server call takes a list of device ids, but this screen only ever sends its
                // single device.
                ArrayList<String> deviceList = new ArrayList<>(1);
                deviceList.add(mDeviceId);
                mSelectedContactIds = CommonUtils.INSTANCE.getnewlySelectedContactIds(mTrustedContactList);
                // The request body is built from the fields as they are now; the JSON it produces
                // is described in prepareUpdateDeviceLocationRequest.
                new ServerCommunicationManager(CommonUtils.context).updateDevicesLocation(mServerCommunicationListener, prepareUpdateDeviceLocationRequest(mLocationId, deviceList, mSelectedContactIds));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServerCommunicationListener mServerCommunicationListener = new ServerCommunicationListener() {
        @Override
        public void onResponse(final ASResponse mResponse) {
            try {
                // Kept in its own try block so a failure to dismiss the dialog does not stop the
                // reply from being handled.
                progressDialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int mResponseCode = mResponse.getResponseCode();
            // Both 200 and 202 count as success. Any other code only shows the server's message.
            if (mResponseCode == 200 || mResponseCode == 202) {
                ContentValues mValues = new ContentValues();
                mValues.put("location_id", mLocationId);
                // Merges the contact ids already stored for the device with the newly selected
                // ones; see getAllTrustedContacts.
                mValues.put("contact_ids", getAllTrustedContacts(mDeviceId, CommonUtils.INSTANCE.getnewlySelectedContactIds(mTrustedContactList)));
                int rowsEffected = CommonUtils.databaseInterface.onRequestUpdateDeviceDetails(mValues, mDeviceId);
                // The meta-data write and the per-contact updates happen only if the device row
                // was actually updated. The broadcast and finish below run either way.
                if (rowsEffected > 0) {
                    mValues.clear();
                    // Marks the install as done and saves whatever display name is in the text
                    // field at reply time.
                    mValues.put("install_status", "1");
                    mValues.put("dis_name", mDisplayNameEdt.getText().toString());
                    // Update the device meta-data to indicate as install is completed for the given device.
                    CommonUtils.databaseInterface.onRequestUpdateDeviceMetaData(mValues, mDeviceId);
                    mValues.clear();
                    List<String> myDevices = new ArrayList<>(1);
                    // Adds this device to the device_ids list of each selected contact. For
                    // example, "d1,d2" with device d3 becomes "d1,d2,d3"; if d3 is already in the
                    // list, nothing is written.
                    for (int i = 0; i < mSelectedContactIds.size(); i++) {
                        Cursor mCursor = CommonUtils.databaseInterface.onRequestGetTrustedContact(mSelectedContactIds.get(i));
                        if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                            String deviceIds = mCursor.getString(mCursor.getColumnIndex("device_ids"));
                            if (deviceIds != null && deviceIds.length() > 0) {
                                myDevices = new ArrayList<String>(Arrays.asList(deviceIds.split(",")));
                                if (myDevices.size() > 0) {
                                    if (!myDevices.contains(mDeviceId)) {
                                        myDevices.add(mDeviceId);
                                        ContentValues mVal = new ContentValues();
                                        mVal.put("device_ids", TextUtils.join(",", myDevices));
                                        CommonUtils.databaseInterface.onRequestUpdateTrustedContact(mVal, mSelectedContactIds.get(i));
                                    }
                                }
                            } else {
                                // myDevices may still hold the previous contact's list, so it is
                                // cleared before storing just this device id. For example, a null
                                // or empty device_ids becomes "d3".
                                myDevices.clear();
                                myDevices.add(mDeviceId);
                                ContentValues mVal = new ContentValues();
                                mVal.put("device_ids", TextUtils.join(",", myDevices));
                                CommonUtils.databaseInterface.onRequestUpdateTrustedContact(mVal, mSelectedContactIds.get(i));

                            }


                        }
                        if (mCursor != null) {
                            mCursor.close();
                        }

                    }

                }


                // Tells other local receivers to reload their data before this screen closes.
                LocalBroadcastManager.getInstance(CommonUtils.context).sendBroadcast(new Intent("KEY_ACTION_UPDATE_DATA"));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                if (getActivity() != null) {
                    // The toast is posted to the UI thread because this callback is not assumed to
                    // run on it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), mResponse.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Fills the location name from loc_name, and the display name, serial number and IMEI from the
     * device row. A missing row leaves that part of the screen unchanged. Any exception is printed
     * and the rest is skipped.
     */
    private void loadData(String locationId, String deviceId) {
        try {

            try {
                Cursor mLocationCursor = CommonUtils.databaseInterface.onRequestGetLocationDetails(locationId);
                if (mLocationCursor != null && mLocationCursor.moveToFirst() && mLocationCursor.getCount() > 0) {
                    mLocationNameTxt.setText(mLocationCursor.getString(mLocationCursor.getColumnIndex("loc_name")));
                }

                Cursor mDeviceCursor = CommonUtils.databaseInterface.onRequestGetDevice(deviceId);
                if (mDeviceCursor != null && mDeviceCursor.moveToFirst() && mDeviceCursor.getCount() > 0) {
                    mDisplayNameEdt.setText(mDeviceCursor.getString(mDeviceCursor.getColumnIndex("dis_name")));
                    mSerialNumberTxt.setText(mDeviceCursor.getString(mDeviceCursor.getColumnIndex("serial_number")));
                    mIMEITxt.setText(mDeviceCursor.getString(mDeviceCursor.getColumnIndex("imei")));
                }

                mLocationCursor.close();
                if (mDeviceCursor != null) {
                    mDeviceCursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }
    }

    private RecyclerViewOnClickListener homeRecyclerClickListener = new RecyclerViewOnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mRecyclerView.getChildLayoutPosition(view);
        }
    };

    private boolean displayNameValidator() {
        try {
            // Leading and trailing spaces are trimmed, so a name of only spaces fails and shows
            // the error toast. It also returns false if reading the field throws.
            if (mDisplayNameEdt.getText().toString().trim().length() > 0) {
                return true;
            } else {
                Toast.makeText(getActivity(), CommonUtils.context.getResources().getString(R.string.error_enter_device_name), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onViewCreated has bound the views. Coming back to the screen
        // resets the display name field to the stored value.
        loadData(mLocationId, mDeviceId);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the JSON body: auth_token and mobile from shared preferences (each "" if unset),
     * locationId, deviceIds as an array, and the given contact ids under trustedContactNumbers.
     * Returns null if building throws.
     */
    private String prepareUpdateDeviceLocationRequest(String locationId, ArrayList<String> deviceList, ArrayList<String> trustedConatcs) {
        try {
            JSONObject mJS = new JSONObject();
            mJS.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            mJS.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            mJS.put("locationId", locationId);
            mJS.put("deviceIds", new JSONArray(deviceList));
            mJS.put("trustedContactNumbers", new JSONArray(trustedConatcs));
            return mJS.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the returned CONTACTS list to the shared list. On the first result, the
        // recycler's selection adapter is replaced by an AdapterTrustedContacts over the same
        // list; later results only notify that adapter.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<TrustedContactModel> list = data.getParcelableArrayListExtra("CONTACTS");
            mTrustedContactList.addAll(list);
            if (mTrustedContactList != null && mTrustedContactList.size() > 0) {
                changeViewVisibility(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter = new AdapterTrustedContacts(
                            getActivity(),
                            mTrustedContactList);
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        }
    }

    private SelectMultiContactsClickListener mContactClickListener = new SelectMultiContactsClickListener() {
        @Override
        public void onItemClick(TrustedContactModel mContact, boolean toggle) {
            // the list is the adapter's own: keep each row at its position
            if (toggle) {
                // indexOf finds the position of the element equal to the clicked model, and set
                // puts the clicked instance at that same position.
                if (mTrustedContactList.contains(mContact)) {
                    mTrustedContactList.set(mTrustedContactList.indexOf(mContact), mContact);
                }
            }
        }
    };

    /**
     * Returns the device's stored contact_ids joined with the new ids, skipping new ids already
     * present (compared without regard to case). For example, stored "a,b" with new [B, c] gives
     * "a,b,c".
     */
    private String getAllTrustedContacts(String deviceId, ArrayList<String> newTrustedContacts) {
        try {
            Cursor mCursor = CommonUtils.databaseInterface.onRequestGetTrustedContactIds(deviceId);
            List<String> contactIds = new ArrayList<>(1);
            if (mCursor != null && mCursor.moveToFirst()) {
                String trustedContactList = mCursor.getString(mCursor.getColumnIndex("contact_ids"));
                if (trustedContactList != null && trustedContactList.length() > 0) {
                    contactIds = new ArrayList<String>(Arrays.asList(trustedContactList.split(",")));
                    if (contactIds.size() > 0) {
                        // Append only the contacts that are not already stored
                        for (int i = 0; i < newTrustedContacts.size(); i++) {
                            boolean exists = false;
                            for (int j = 0; j < contactIds.size(); j++) {
                                if (contactIds.get(j).equalsIgnoreCase(newTrustedContacts.get(i))) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                contactIds.add(newTrustedContacts.get(i));
                            }
                        }
                        return TextUtils.join(",", contactIds);
                    }
                }

            }
            // Reached when there is no stored row or its contact_ids is null or empty. The new ids
            // are then copied in their given order, with no duplicate check.
            contactIds.clear();
            for (int i = 0; i < newTrustedContacts.size(); i++) {
                contactIds.add(newTrustedContacts.get(i));
            }
            return TextUtils.join(",", contactIds);

        } catch (Exception e) {
            e.toString();
        }

        // An exception yields an empty string, which is then written as the device's contact_ids.
        return "";
    }
}
