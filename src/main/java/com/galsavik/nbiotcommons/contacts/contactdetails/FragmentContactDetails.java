/*
 * Shows one trusted contact (name, number, photo, alert switch and linked devices) and lets the
 * user link devices, toggle alerts, save or delete. onViewCreated reads the operation, contact id
 * and contact type from the arguments set by getInstance, loads the contact and its mapped devices
 * from TrustedContactManager, and finishes the activity when no contact is found. The alert
 * switch, the complete button and the delete menu item each send a request through
 * ServerCommunicationManager; mOperation, mAlertNotify, mDeviceIds and mProgressDialog carry state
 * from the request to the response listener. On a 200 or 202 response the local store is updated,
 * a KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE broadcast is sent and the activity finishes;
 * otherwise the server message is toasted. setInterface must be called before the view is used,
 * because the listeners call mInterface without a null check.
 */
package com.galsavik.nbiotcommons.contacts.contactdetails;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.dialogs.ProgressDialog;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.util.ArrayList;

public class FragmentContactDetails extends Fragment {
    private FragmentContactDetailsInterface mInterface;

    /**
     * Stores only the operation, so onViewCreated reads null for both NUMBER and KEY_CONTACT_TYPE.
     * Returns null if building the fragment throws.
     */
    public static FragmentContactDetails getInstance(String operation) {
        try {
            FragmentContactDetails fragment = new FragmentContactDetails();
            Bundle args = new Bundle();
            args.putString("KEY_OPERATION", operation);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The keys written here are the ones onViewCreated reads; the contact id is stored under
     * "NUMBER".
     */
    public static FragmentContactDetails getInstance(String operation, String contactId, String contactType) {
        try {

            FragmentContactDetails fragment = new FragmentContactDetails();
            Bundle args = new Bundle();
            args.putString("KEY_OPERATION", operation);
            args.putString("NUMBER", contactId);
            args.putString("KEY_CONTACT_TYPE", contactType);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    private RecyclerView mRecyclerView;
    /**
     * The response listener switches on this value: "addtrustedcontacts",
     * "updatetrustedcontactdevice" and "deletetrustedcontacts" each trigger a local-store change,
     * and any other value changes nothing locally.
     */
    private String mOperation;
    private String mContactId;
    /**
     * Always "true" or "false" after onViewCreated. It is sent with the add and update requests.
     */
    private String mAlertNotify;
    private ArrayList<NBIoTDevice> deviceModels;
    /**
     * Built by the switch listener and passed to onUpdateTrustedContact only after the server
     * accepts the change.
     */
    private ContentValues mAlertContentValue;
    private TrustedContactManager mTrustedContactManager;
    private ContactDetailsDevicesAdapter cdDevicesAdapter;
    /**
     * Rebuilt on every complete press. Only HomeSecureModel entries contribute ids.
     */
    private ArrayList<String> mDeviceIds;
    /**
     * Replaced for each request and dismissed by whichever response listener receives the answer.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Required so onCreateOptionsMenu runs and the delete action appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_contact_details_, container, false);
    }

    public void setInterface(FragmentContactDetailsInterface mInterface) {
        this.mInterface = mInterface;
    }

    private TrustedContactModel contactsModel;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to "addtrustedcontacts" when no operation was supplied.
        mOperation = getArguments().getString("KEY_OPERATION", "addtrustedcontacts");
        mContactId = getArguments().getString("NUMBER");

        mTrustedContactManager = new TrustedContactManager();
        contactsModel = mTrustedContactManager.getContactDetails(mContactId, getArguments().getString("KEY_CONTACT_TYPE"));
        // Returning here skips all view setup, so no listener is attached to a screen that is
        // closing.
        if (contactsModel == null) {
            // no such contact in the store: there is nothing to show
            getActivity().finish();
            return;
        }

        deviceModels = mTrustedContactManager.getDevicesDetailsMappedWithTrustedContact(contactsModel);

        TextView tvContactName = view.findViewById(R.id.contactName);
        TextView tvContactNumber = view.findViewById(R.id.contactNumber);
        TextView tvAddDevices = view.findViewById(R.id.add_devices);
        // Only a contact whose acceptance is "accepted" (case-insensitive) can link devices; any
        // other state shows a greyed-out, disabled link with no click listener.
        if (contactsModel != null && !contactsModel.getAcceptance().equalsIgnoreCase("accepted")) {
            tvAddDevices.setTextColor(getActivity().getResources().getColor(R.color.colorInactive));
            tvAddDevices.setEnabled(false);
        } else {
            tvAddDevices.setEnabled(true);
            tvAddDevices.setTextColor(getActivity().getResources().getColor(R.color.design_default_color_primary));
            tvAddDevices.setOnClickListener(addNewDevicesListener);
        }
        SwitchCompat switchPush = view.findViewById(R.id.switchPush);
        ImageView imgUser = view.findViewById(R.id.imgUser);
        mRecyclerView = view.findViewById(R.id.rcvDevices);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tvContactName.setText(contactsModel.getContactName());
        tvContactNumber.setText(contactsModel.getContactNumber());
        mAlertNotify = contactsModel.getAlertNotify();
        // Anything other than "true", including null, counts as off and is normalised to "false".
        // For example, a stored "TRUE" checks the switch, while null unchecks it and sets
        // mAlertNotify to "false".
        if (mAlertNotify != null && mAlertNotify.equalsIgnoreCase("true")) {
            switchPush.setChecked(true);
        } else {
            mAlertNotify = "false";
            switchPush.setChecked(false);
        }

        // Attached after setChecked so that setting the initial state does not fire a server
        // request.
        switchPush.setOnCheckedChangeListener(notifyPushListener);

        if (contactsModel.getContactUri() != null) {
            // Glide loads the contact photo centre-cropped and falls back to the default image on
            // error. setResource is overridden so the bitmap is shown as a circular drawable
            // instead of a plain one.
            Glide.with(getActivity()).load(Uri.parse(contactsModel.getContactUri())).asBitmap().centerCrop().error(R.mipmap.profile_defalut)
                    .into(new BitmapImageViewTarget(imgUser) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imgUser.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            imgUser.setImageResource(R.mipmap.profile_defalut);
        }
        Button btnComplete = view.findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(completeListener);
        // The list is hidden when the contact has no mapped devices, and no adapter is created.
        if (deviceModels != null && deviceModels.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            cdDevicesAdapter = new ContactDetailsDevicesAdapter(deviceModels);
            mRecyclerView.setAdapter(cdDevicesAdapter);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener addNewDevicesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands the current list to the host; devices returned later under the DEVICES extra
            // are merged in onActivityResult.
            mInterface.onLinkNewDevice(deviceModels);
        }
    };

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the delete dialog builder and cleared in onDetach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        // The confirmation dialog cannot be cancelled; the user must choose Yes or No.
        if (itemId == R.id.action_delete) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Delete")
                    .setCancelable(false)
                    .setIcon(CommonUtils.INSTANCE.getLauncherIcon())
                    .setMessage("Do you want to delete " + contactsModel.getContactName() + " from your trusted contacts?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before any request is sent, so a successful response makes the
                            // listener remove the contact locally.
                            mOperation = "deletetrustedcontacts";
                            // A rejected contact is removed from the local store only, with no
                            // server call and no progress dialog. Any other contact is removed on
                            // the server first, and the listener completes the local removal.
                            if (contactsModel.getAcceptance().equalsIgnoreCase("rejected")) {
                                mTrustedContactManager.removeTrustedContact(contactsModel.getContactNumber());
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE"));
                                getActivity().finish();
                            } else {
                                mProgressDialog = new ProgressDialog(getActivity(), "Please wait");
                                new ServerCommunicationManager(getActivity()).removeTrustedContact(listener, new TrustedContactManager().prepareRequestRemoveTrustedContact(contactsModel.getContactNumber()));

                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    private CompoundButton.OnCheckedChangeListener notifyPushListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // mAlertNotify changes at once, before the server answers, so a later complete press
            // sends the switched value whatever this request's outcome.
            mProgressDialog = new ProgressDialog(getActivity(), "Please wait");
            String request = "";
            mAlertContentValue = new ContentValues();
            if (isChecked) {
                mAlertContentValue.put("alert_notification", "true");
                request = mInterface.onPrepareRequestUpdateTrustedContactAlertPreference("true", contactsModel.getContactNumber());
                mAlertNotify = "true";
            } else {
                request = mInterface.onPrepareRequestUpdateTrustedContactAlertPreference("false", contactsModel.getContactNumber());
                mAlertContentValue.put("alert_notification", "false");
                mAlertNotify = "false";
            }
            // The answer arrives in AlertNotifyListener.
            new ServerCommunicationManager(getActivity()).updateTrustedContactAlertNotify(AlertNotifyListener, request);
        }
    };

    private ServerCommunicationListener AlertNotifyListener = new ServerCommunicationListener() {
        @Override
        public void onResponse(final ASResponse response) {
            try {
                // Dismissal is wrapped so that a failure here does not stop the response from
                // being handled.
                mProgressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int responseCode = response.getResponseCode();
            // 200 and 202 both count as success; the host then stores the alert_notification value
            // locally. runOnUiThread shows the toast on the main thread whichever thread delivers
            // the response.
            if (responseCode == 200 || responseCode == 202) {
                mInterface.onUpdateTrustedContact(mAlertContentValue, contactsModel.getContactNumber());
            } else {
                // If the fragment is no longer attached, the error is dropped silently.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };
    private View.OnClickListener completeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new list on every press means ids from earlier presses do not pile up.
            mDeviceIds = new ArrayList<>(1);
            if (deviceModels != null && deviceModels.size() > 0) {
                for (int i = 0; i < deviceModels.size(); i++) {
                    if (deviceModels.get(i) instanceof HomeSecureModel) {
                        mDeviceIds.add(((HomeSecureModel) deviceModels.get(i)).getDeviceId());
                    }
                }
            }

            mProgressDialog = new ProgressDialog(getActivity(), "Please wait..");
            // The add request carries only number, name and alert flag; the collected device ids
            // are not sent. Any other operation is switched to "updatetrustedcontactdevice" before
            // its request, so a fragment opened with, say, "edit" saves through the update path.
            if (mOperation.equalsIgnoreCase("addtrustedcontacts")) {
                new ServerCommunicationManager(getActivity()).addTrustedContactAgainstDevices(listener, mTrustedContactManager.prepareRequestAddTrustedContact(contactsModel.getContactNumber(), contactsModel.getContactName(), mAlertNotify));
            } else {
                mOperation = "updatetrustedcontactdevice";
                new ServerCommunicationManager(getActivity()).updateTrustedContactAgainstDevices(listener, mTrustedContactManager.prepareRequestUpdateDevicesAgainstTrustedContact(contactsModel.getContactNumber(), contactsModel.getContactName(), mDeviceIds, mAlertNotify));

            }
        }
    };
    private ServerCommunicationListener listener = new ServerCommunicationListener() {
        @Override
        public void onResponse(final ASResponse response) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int responseCode = response.getResponseCode();
            if (responseCode == 200 || responseCode == 202) {
                // Reads mOperation as it was when the request was made, whether set by the
                // complete button or the delete dialog.
                switch (mOperation) {
                    case "addtrustedcontacts":// for local database
                        mTrustedContactManager.addTrustedContact(contactsModel);
                        break;
                    case "updatetrustedcontactdevice":
                        mTrustedContactManager.updateTrustedContact(contactsModel, deviceModels, mDeviceIds);
                        break;
                    case "deletetrustedcontacts":
                        mTrustedContactManager.removeTrustedContact(contactsModel.getContactNumber());
                        break;
                }

                // Broadcasts through CommonUtils.context rather than getActivity(), which may be
                // null by now; the activity is finished only while the fragment is still attached.
                LocalBroadcastManager.getInstance(CommonUtils.context).sendBroadcast(new Intent("KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE"));
                if (getActivity() != null)
                    getActivity().finish();
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent is ignored. requestCode and resultCode are not checked, so any result that
        // carries data is treated as a device selection.
        if (data != null) {
            ArrayList<NBIoTDevice> mNewDeviceList = data.getParcelableArrayListExtra("DEVICES");
            if (deviceModels != null) {
                // When a list already exists, the returned devices are appended to it; otherwise
                // the returned list itself becomes the list.
                deviceModels.addAll(mNewDeviceList);
            } else {
                deviceModels = mNewDeviceList;
            }
            if (deviceModels != null && deviceModels.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                // The existing adapter is reused through changeDataSet. A new adapter is created
                // only when the screen started with no devices.
                if (cdDevicesAdapter != null) {
                    cdDevicesAdapter.changeDataSet(deviceModels);
                } else {
                    cdDevicesAdapter = new ContactDetailsDevicesAdapter(deviceModels);
                    mRecyclerView.setAdapter(cdDevicesAdapter);
                }
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

}
