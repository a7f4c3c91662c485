/*
 * Shows one device's stored installation details and lets the user rename it from the options
 * menu. The device id travels in the argument bundle built by getInstance, is read in onCreate,
 * and is used by loadData once onViewCreated has bound the views. The menu action flips the
 * display-name field between locked and editable, tracked by editableEnabel; the second press
 * sends a non-blank name to the server through prepareSetLabelRequest. Only a 200, 201 or 202
 * reply writes the new name into the local device record, and any other reply is shown as a toast
 * on the UI thread.
 */
package com.galsavik.nbiotcommons.devices.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.dialogs.ProgressDialog;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * The type Fragment device details.
 */
public class FragmentDeviceDetails extends Fragment {
    /**
     * The constant KEY_ARG_DEVICE_ID.
     */
    public static final String KEY_ARG_DEVICE_ID = "ARG_DEVICE_ID";
    private EditText mDisplayName;
    private TextView mLocationName;
    private TextView mSrNumber;
    private TextView mIMEI;
    private TextView mDeviceVersion;
    private TextView mSignalStrengthTxt;
    private TextView mIMSITxt;
    private TextView mMSISDNTxt;
    /**
     * True means the next menu press unlocks the name field; false means the field is open and the
     * next press saves it. It starts true in onCreate and is set back to true on every server
     * reply.
     */
    private boolean editableEnabel;
    private String mDeviceId;
    private ProgressDialog progressDialogFragment;
    private String TAG = FragmentDeviceDetails.class.getName();
    /**
     * Reply handler for the rename request: it resets the edit flag and dismisses the progress
     * dialog before looking at the status code, so both happen on success and on failure alike.
     */
    private ServerCommunicationListener mServerCommunicationListener = new ServerCommunicationListener() {
        @Override
        public void onResponse(ASResponse mResponse) {
            editableEnabel = true;
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }
            switch (mResponse.getResponseCode()) {
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_OK:
                    // The name is read from the field when the reply arrives and stored under
                    // "dis_name", the same column loadData reads, so a later reload shows the new
                    // name.
                    final ContentValues mContentValues = new ContentValues();
                    mContentValues.put("dis_name", mDisplayName.getText().toString());
                    CommonUtils.databaseInterface.onRequestUpdateDeviceMetaData(mContentValues, mDeviceId);
                    break;
                default:
                    // The fragment may be detached by the time the reply comes back, so the toast
                    // is skipped then; otherwise it is posted to the UI thread, because this
                    // handler is not assumed to run on it.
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
    public static FragmentDeviceDetails getInstance(String nDeviceId) {
        // The id is kept in the arguments bundle rather than a field, so it is still there when
        // the framework recreates the fragment; null is returned only if building the bundle
        // throws.
        try {
            FragmentDeviceDetails fragment = new FragmentDeviceDetails();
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
        // Without this call the framework never invokes onCreateOptionsMenu, and the edit/done
        // action would not appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mDeviceId = getArguments().getString(KEY_ARG_DEVICE_ID);
        }
        // The screen opens in the locked state, matching loadData, which disables the name field.
        editableEnabel = true;
    }

    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container, Bundle bundle) {
        View mView = mLayoutInflater.inflate(R.layout.fragment_device_details_, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialiseViews(view);
    }

    /**
     * All views are looked up before loadData runs, because loadData writes into them; an
     * exception is printed and leaves the screen partly filled.
     */
    private void initialiseViews(View mView) {
        try {
            mDisplayName = mView.findViewById(R.id.display_name_txt);
            mLocationName = mView.findViewById(R.id.location_name_txt);
            mSrNumber = mView.findViewById(R.id.serial_number_txt);
            mIMEI = mView.findViewById(R.id.imei_txt);
            mDeviceVersion = mView.findViewById(R.id.device_version_txt);
            mSignalStrengthTxt = mView.findViewById(R.id.device_signal_strength_txt);
            mIMSITxt = mView.findViewById(R.id.device_imsi_txt);
            mMSISDNTxt = mView.findViewById(R.id.device_msisdn_txt);
            hideKeyboardFrom(mDisplayName);
            loadData(mDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first row of the cursor is used; if the cursor is null or empty, every field keeps
     * its layout default and the name field stays enabled.
     */
    private void loadData(String nDeviceId) {
        try {
            Cursor mCursor = CommonUtils.databaseInterface.onRequestGetDeviceInstallationDetails(nDeviceId);
            if (mCursor != null && mCursor.moveToFirst()) {
                mDisplayName.setText(mCursor.getString(mCursor.getColumnIndex("dis_name")));
                mLocationName.setText(mCursor.getString(mCursor.getColumnIndex("loc_name")));
                mSrNumber.setText(mCursor.getString(mCursor.getColumnIndex("serial_number")));
                mIMEI.setText(mCursor.getString(mCursor.getColumnIndex("imei")));
                mDeviceVersion.setText(mCursor.getString(mCursor.getColumnIndex("dev_version")));
                mIMSITxt.setText(mCursor.getString(mCursor.getColumnIndex("imsi")));
                // The MSISDN label is filled from the "device_id" column.
                mMSISDNTxt.setText(mCursor.getString(mCursor.getColumnIndex("device_id")));
                String mSignalTxtValue = mCursor.getString(mCursor.getColumnIndex("signal"));
                if (mSignalTxtValue != null && mSignalTxtValue.length() > 0) {
                    // The stored signal is divided by ten, so a stored "-853" shows as "-85.3
                    // dBm". Text that is not a number throws NumberFormatException, which the
                    // outer catch prints, and the field is not locked.
                    float value = Float.parseFloat(mSignalTxtValue) / 10;
                    mSignalStrengthTxt.setText(value + " dBm");
                } else {
                    mSignalStrengthTxt.setText("Not available");
                }
                hideKeyboardFrom(mDisplayName);
                // Locking the field here keeps it in step with editableEnabel being true.
                mDisplayName.setEnabled(false);
            }
            if (mCursor != null) {
                mCursor.close();
            }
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
        inflater.inflate(R.menu.menu_device_details_, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // First press: the icon changes to done, the field is unlocked and the cursor is placed at
        // the end of the current name. Second press: the field is locked again and the name is
        // submitted.
        if (item.getItemId() == R.id.action_done_) {
            if (editableEnabel) {
                item.setIcon(getResources().getDrawable(R.drawable.ic_done));
                mDisplayName.setEnabled(true);
                mDisplayName.setInputType(InputType.TYPE_CLASS_TEXT);
                mDisplayName.setFocusable(true);
                mDisplayName.setCursorVisible(true);
                mDisplayName.setSelection(mDisplayName.getText().toString().length());
                editableEnabel = false;
            } else {
                // The flag is reset before the name is checked, so a blank name also returns the
                // screen to the locked state and only shows an error.
                editableEnabel = true;
                item.setIcon(getResources().getDrawable(R.drawable.ic_edit));
                mDisplayName.setEnabled(false);
                if (mDisplayName.getText().toString().trim().length() > 0) {
                    // The dialog is kept in a field so that the reply handler can dismiss it.
                    progressDialogFragment = new ProgressDialog(getActivity(), CommonUtils.context.getResources().getString(R.string.label_please_wait));
                    new ServerCommunicationManager(getActivity()).updateTDeviceLabel(mServerCommunicationListener, prepareSetLabelRequest());
                } else {
                    editableEnabel = true;
                    Toast.makeText(CommonUtils.context, CommonUtils.context.getResources().getString(R.string.error_enter_device_name), Toast.LENGTH_LONG).show();
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The Up arrow pops this fragment off the activity's back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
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
     * Builds the device label update request.
     *
     * @return the request as a JSON string
     */
    private String prepareSetLabelRequest() {
        // Builds the body of the label update: the "mobile" and "auth_token" values come from
        // shared preferences (empty strings when missing), plus the trimmed name and this device's
        // id. It returns null if adding any value throws.
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("mobile", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("mobile", ""));
            jsonRequest.put("auth_token", AppSharedPreference.Companion.getInstance(CommonUtils.context).fetchStringPreference("auth_token", ""));
            jsonRequest.put("common_name", mDisplayName.getText().toString().trim());
            jsonRequest.put("device_id", mDeviceId);
            return jsonRequest.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs an attached activity, because the input method service is taken from getActivity().
     */
    private void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
