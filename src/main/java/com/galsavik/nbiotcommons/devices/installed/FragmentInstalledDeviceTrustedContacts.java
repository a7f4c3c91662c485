/*
 * Lists the trusted contacts for one device and lets the user link or unlink each one. The device
 * id arrives through the arguments set in getInstance and is read in onCreate; once the view
 * exists, loadData asks TrustedContactManager for the linked and unlinked contacts and either
 * fills the list or shows the empty message. A tap from the adapter stores the contact in
 * mSelectedContact and sends a delete or add request for this device. The matching response
 * listener then updates the local link state and reloads on success, or shows the server message
 * as a toast.
 */
package com.galsavik.nbiotcommons.devices.installed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.dialogs.ProgressDialog;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.util.ArrayList;

public class FragmentInstalledDeviceTrustedContacts extends Fragment {

    /**
     * Argument key shared by getInstance, which writes the device id, and onCreate, which reads
     * it.
     */
    private static final String KEY_ARG_DEVICE_ID = "ARG_DEVICE_ID";
    private String mDeviceId;
    private AdapterInstalledDeviceTrustedContacts mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout mNoContentLayout;
    private TextView mNoContentMessageTxt;
    private ArrayList<TrustedContactModel> mTrustedContactList;
    /**
     * Replaced on each tap and dismissed by either response listener; a failing dismiss is only
     * printed.
     */
    private ProgressDialog progressDialogFragment;
    private TrustedContactManager mTrustedContactManager;

    /**
     * Any exception while building the fragment is printed and null is returned, so callers must
     * check for null.
     */
    public static FragmentInstalledDeviceTrustedContacts getInstance(String deviceId) {
        try {
            FragmentInstalledDeviceTrustedContacts fragment = new FragmentInstalledDeviceTrustedContacts();
            Bundle args = new Bundle();
            args.putString(KEY_ARG_DEVICE_ID, deviceId);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu, so home and done presses reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Without arguments mDeviceId stays null, and that null is what loadData and both
            // requests then receive.
            mDeviceId = getArguments().getString(KEY_ARG_DEVICE_ID);
        }
        // Created here so it exists before initialiseViews calls loadData.
        mTrustedContactManager = new TrustedContactManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        initialiseViews(view);

    }

    private void initialiseViews(View view) {

        try {
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mRecyclerView.setHasFixedSize(true);

            mNoContentMessageTxt = view.findViewById(R.id.no_location_message_txt);
            mNoContentLayout = view.findViewById(R.id.no_content_found_layout);
            // Loads only after the views are found, because loadData and changeVisibility use
            // them.
            loadData(mDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData(String deviceID) {
        try {
            // A null or empty result shows the empty message instead of the list.
            mTrustedContactList = mTrustedContactManager.getLinkedNonLinkedtrustedContacts(deviceID);
            if (mTrustedContactList != null && mTrustedContactList.size() > 0) {
                changeVisibility(true);

                // The first load creates the adapter; later loads, such as after a link change,
                // reuse it and post the new list to the UI thread. If no activity is attached at
                // that moment, the adapter keeps its old list.
                if (mAdapter != null) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.updateData(mTrustedContactList);
                            }
                        });

                } else {
                    mAdapter = new AdapterInstalledDeviceTrustedContacts(mTrustedContactList, mTrustedContactModifyListener);
                    mRecyclerView.setAdapter(mAdapter);
                }
            } else {
                changeVisibility(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id of the contact from the most recent tap; the response listeners read it to know which
     * link to change locally.
     */
    private String mSelectedContact;
    private InstalledDeviceTrustedContactLinkModifyListener mTrustedContactModifyListener = new InstalledDeviceTrustedContactLinkModifyListener() {


        @Override
        public void onClick(String contactId, boolean isLinked) {
            mSelectedContact = contactId;
            progressDialogFragment = new ProgressDialog(getActivity(), CommonUtils.context.getResources().getString(R.string.progress_message));
            if(isLinked){
                // A linked contact is removed from this device on the server, and the reply goes
                // to mServerCommunicationListener.
                new ServerCommunicationManager(CommonUtils.context).deleteTrustedContactAgainstDevice(mServerCommunicationListener, mTrustedContactManager.prepareDeleteTrustedContact(contactId,mDeviceId));
            }
            else{
                // An unlinked contact is added for a list holding only this device, and the reply
                // goes to updateTrustedContactListener.
                ArrayList<String> deviceIds = new ArrayList<String>();
                deviceIds.add(mDeviceId);
                new ServerCommunicationManager(CommonUtils.context).updateTrustedContactAgainstDevices(updateTrustedContactListener, mTrustedContactManager.prepareAddTrustedContactAgainstDeviceRequestBody(mSelectedContact, deviceIds));
            }
        }
    };


    private ServerCommunicationListener mServerCommunicationListener = new ServerCommunicationListener() {
        @Override
        public void onResponse(final ASResponse response) {
            try {
                progressDialogFragment.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only code 200 counts as success: the local link between mDeviceId and
            // mSelectedContact is removed and loadData refetches the list; any other code shows
            // the server's message.
            if (response.getResponseCode() == 200) {
                TrustedContactManager trustedContactManager = new TrustedContactManager();
                trustedContactManager.unLinkTrustedContactAgainstDevice(mDeviceId,mSelectedContact);
                loadData(mDeviceId);
            } else {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }
    };


    private ServerCommunicationListener updateTrustedContactListener = new ServerCommunicationListener() {
        @Override
        public void onResponse(final ASResponse response) {
            try {
                progressDialogFragment.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // On 200 the contact is linked locally, with the contact id first and the device id
            // second, and loadData refetches the list so the row reflects the new state.
            if (response.getResponseCode() == 200) {
                TrustedContactManager trustedContactManager = new TrustedContactManager();
                trustedContactManager.linkTrustedContactToDevice(mSelectedContact,mDeviceId);
                loadData(mDeviceId);
            } else {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button pops this fragment off the activity's back stack; in every case the
        // superclass result is returned.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (item.getItemId() == R.id.action_done) {
            Toast.makeText(getActivity(), "Update Power mode", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * true shows the list and hides the empty layout; false does the reverse and sets the
     * contacts-not-found message. Any exception, such as views not yet found, is only printed.
     */
    private void changeVisibility(boolean isShow) {
        try {
            if (isShow) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoContentLayout.setVisibility(View.GONE);
                mNoContentMessageTxt.setVisibility(View.GONE);
            } else {
                mNoContentLayout.setVisibility(View.VISIBLE);
                mNoContentMessageTxt.setVisibility(View.VISIBLE);
                mNoContentMessageTxt.setText(CommonUtils.context.getResources().getString(R.string.error_contacts_not_found));
                mRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
}
