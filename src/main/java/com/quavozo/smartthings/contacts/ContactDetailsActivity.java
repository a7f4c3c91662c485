/*
 * Hosts the library's contact-details fragment and answers its callbacks. Linking devices opens
 * SelectDevicesActivity, updates go to the shared database interface, and TrustedContactManager
 * builds the request bodies for the alert preference and for removal. The fragment is created on
 * first start from the NUMBER and KEY_CONTACT_TYPE extras, as sent by TrustedContactsActivity.
 * After recreation the restored fragment is looked up in the container instead. In both cases the
 * activity registers itself as the fragment's interface, because each recreation produces a new
 * activity object.
 */
package com.quavozo.smartthings.contacts;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.nbiotcommons.contacts.contactdetails.FragmentContactDetails;
import com.galsavik.nbiotcommons.contacts.contactdetails.FragmentContactDetailsInterface;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.contacts.selectdevices.SelectDevicesActivity;

import java.util.ArrayList;

/** A trusted contact's details (linked devices, alerts, delete); the fragment finishes it when saved or deleted. */
public class ContactDetailsActivity extends AppCompatActivity implements FragmentContactDetailsInterface {

    /**
     * Held so callbacks can start activities through the fragment; assigned on both onCreate
     * paths.
     */
    private FragmentContactDetails mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_contact_details);
        // Only the first creation adds a fragment. On recreation the fragment manager restores it,
        // and adding another would put a second copy in the container.
        if (savedInstanceState == null) {
            // an existing contact: saving sends its device list
            mFragment = FragmentContactDetails.getInstance("updatetrustedcontactdevice",
                    getIntent().getStringExtra("NUMBER"), getIntent().getStringExtra("KEY_CONTACT_TYPE"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();
        } else {
            mFragment = (FragmentContactDetails) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        mFragment.setInterface(this);
    }

    @Override
    public void onLinkNewDevice(ArrayList<NBIoTDevice> mDeviceModels) {
        // Started from the fragment, not the activity, so the result with request code 1 is
        // delivered to the fragment's onActivityResult. The current device list goes along so
        // SelectDevicesActivity can leave those devices out.
        mFragment.startActivityForResult(new Intent(this, SelectDevicesActivity.class).putParcelableArrayListExtra("DEVICES", mDeviceModels), 1);
    }

    @Override
    public int onUpdateTrustedContact(ContentValues contentValues, String contactId) {
        // Returns whatever the database interface returns, unchanged, to the fragment.
        return CommonUtils.databaseInterface.onRequestUpdateTrustedContact(contentValues, contactId);
    }

    @Override
    public String onPrepareRequestUpdateTrustedContactAlertPreference(String alertNotification, String contactId) {
        return new TrustedContactManager().prepareUpdateTrustedContactNotifyRequest(alertNotification, contactId);
    }

    @Override
    public String onPrepareRequestRemoveTrustedContact(String number) {
        return new TrustedContactManager().prepareRequestRemoveTrustedContact(number);
    }
}
