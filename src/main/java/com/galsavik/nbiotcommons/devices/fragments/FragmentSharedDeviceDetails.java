/*
 * Shows read-only details of a device that another user has shared, read from the local database
 * once the view has been created. The device id arrives in the argument bundle made by getInstance
 * and is read in onCreate. initialiseViews then loads the shared-device row and looks up the
 * owner's number in the native contacts table to show a name. The response listener only dismisses
 * a progress dialog and shows a toast for any reply other than 200, 201 or 202.
 */
package com.galsavik.nbiotcommons.devices.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.dialogs.ProgressDialog;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.net.HttpURLConnection;

/**
 * The type Fragment shared device details.
 */
public class FragmentSharedDeviceDetails extends Fragment {

    /**
     * The constant KEY_ARG_DEVICE_ID.
     */
    public static final String KEY_ARG_DEVICE_ID = "ARG_DEVICE_ID";
    private String mDeviceId;
    private ProgressDialog progressDialogFragment;
    /**
     * The dialog is dismissed first so that it closes whatever the status code is; success codes
     * need no further action here.
     */
    private ServerCommunicationListener mServerCommunicationListener = new ServerCommunicationListener() {
        @Override
        public void onResponse(ASResponse mResponse) {

            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }
            switch (mResponse.getResponseCode()) {
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
                    // The toast is skipped when the fragment has been detached, and is otherwise
                    // posted to the UI thread, since the listener is not assumed to run there.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CommonUtils.context, mResponse.getResponseMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Gets instance.
     *
     * @param nDeviceId the n device id
     * @return the instance
     */
    public static FragmentSharedDeviceDetails getInstance(String nDeviceId) {
        // The id is kept in the arguments bundle so it survives the framework recreating the
        // fragment; null is returned only if setup throws.
        try {
            FragmentSharedDeviceDetails fragment = new FragmentSharedDeviceDetails();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ARG_DEVICE_ID, nDeviceId);
            fragment.setArguments(bundle);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mDeviceId = getArguments().getString(KEY_ARG_DEVICE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container, Bundle bundle) {
        View mView = mLayoutInflater.inflate(R.layout.fragment_shared_device_details, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialiseViews(view);
    }

    /**
     * All fields are filled in a single pass over the first row of the shared-device cursor; a
     * null or empty cursor leaves them at their layout defaults.
     */
    private void initialiseViews(View mView) {
        try {
            TextView ownerName = mView.findViewById(R.id.owner_name_txt);
            TextView ownerNumber = mView.findViewById(R.id.owner_number_txt);
            TextView displayName = mView.findViewById(R.id.device_display_name_txt);
            TextView locationName = mView.findViewById(R.id.location_name_txt);
            TextView serialNumber = mView.findViewById(R.id.serial_number_txt);
            TextView IMEI = mView.findViewById(R.id.imei_txt);
            TextView IMSI = mView.findViewById(R.id.device_imsi_txt);
            TextView deviceVersion = mView.findViewById(R.id.device_version_txt);
            TextView mMSISDNTxt = mView.findViewById(R.id.device_msisdn_txt);
            Cursor mCursorDevices = CommonUtils.databaseInterface.onRequestGetSharedDeviceDetails(mDeviceId);
            if (mCursorDevices != null && mCursorDevices.moveToFirst()) {
                displayName.setText(mCursorDevices.getString(mCursorDevices.getColumnIndex("dis_name")));
                serialNumber.setText(mCursorDevices.getString(mCursorDevices.getColumnIndex("serial_number")));
                IMEI.setText(mCursorDevices.getString(mCursorDevices.getColumnIndex("imei")));
                deviceVersion.setText(mCursorDevices.getString(mCursorDevices.getColumnIndex("dev_version")));
                IMSI.setText(mCursorDevices.getString(mCursorDevices.getColumnIndex("imsi")));
                mMSISDNTxt.setText(mCursorDevices.getString(mCursorDevices.getColumnIndex("device_id")));
                // The "rmn" column is treated as the owner's number. It must be at least 10
                // characters after trimming, so "12345" (5) makes both owner fields show
                // "Unknown".
                String owner = mCursorDevices.getString(mCursorDevices.getColumnIndex("rmn"));
                if (owner != null && owner.trim().length() >= 10) {
                    Cursor mCursorNativeContacts = CommonUtils.databaseInterface.onRequestGetNativeContact(owner);
                    // When a matching contact exists, its "c_name" is shown as the owner name;
                    // otherwise the number itself is used. The number field always shows the
                    // untrimmed value.
                    if (mCursorNativeContacts != null && mCursorNativeContacts.moveToFirst() && mCursorNativeContacts.getCount() > 0) {
                        ownerName.setText(mCursorNativeContacts.getString(mCursorNativeContacts.getColumnIndex("c_name")));
                    } else {
                        ownerName.setText(owner);
                    }
                    // The contacts cursor is closed inside the owner branch, before the outer
                    // device cursor is closed below.
                    if (mCursorNativeContacts != null) {
                        mCursorNativeContacts.close();
                    }
                    ownerNumber.setText(owner);
                } else {
                    ownerName.setText("Unknown");
                    ownerNumber.setText("Unknown");
                }
            }
            if (mCursorDevices != null) {
                mCursorDevices.close();
            }
            // Set after the cursor is closed, so the location field gets this fixed text whether
            // or not a row was found.
            locationName.setText("Will update");
        } catch (Exception e) {
            // An exception here is only printed, and any views filled before it keep their values.
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs an attached activity, because the input method service is taken from getActivity().
     */
    private void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
