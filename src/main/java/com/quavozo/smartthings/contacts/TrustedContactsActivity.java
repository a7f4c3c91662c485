/*
 * Shows two library fragments in one container under a tab bar. Tab 0 holds the contacts the user
 * trusts and tab 1 the people who trust the user. Both fragments are added once, tagged "self" and
 * "others". Switching tabs only shows one and hides the other, so neither is rebuilt. The
 * fragments call back here to build the fetch request from stored preferences, to parse and read
 * contacts through TrustedContactManager, and to open SelectContactActivity or
 * ContactDetailsActivity.
 */
package com.quavozo.smartthings.contacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.contacts.trusted.callable.TrustedContactsInterface;
import com.galsavik.nbiotcommons.contacts.trusted.fragments.FragmentTrustedContactsOthers;
import com.galsavik.nbiotcommons.contacts.trusted.fragments.FragmentTrustedContactsSelf;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.google.android.material.tabs.TabLayout;
import com.quavozo.smartthings.R;

import org.json.JSONObject;

import java.util.ArrayList;

/** My trusted contacts and the people who trust me, one tab each. */
public class TrustedContactsActivity extends AppCompatActivity implements TrustedContactsInterface {

    /**
     * Kept as plain Fragment references so the tab listener can show and hide either one.
     */
    private Fragment mSelf;
    private Fragment mOthers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_contacts);
        setTitle(R.string.trusted_contacts);
        // After recreation both fragments come back from the manager by tag with their hidden
        // state. The callback interface is set again because this is a new activity object.
        FragmentTrustedContactsSelf self = savedInstanceState == null ? new FragmentTrustedContactsSelf()
                : (FragmentTrustedContactsSelf) getSupportFragmentManager().findFragmentByTag("self");
        self.setCallbackInterface(this);
        FragmentTrustedContactsOthers others = savedInstanceState == null ? new FragmentTrustedContactsOthers()
                : (FragmentTrustedContactsOthers) getSupportFragmentManager().findFragmentByTag("others");
        others.setCallbackInterface(this);
        mSelf = self;
        mOthers = others;
        if (savedInstanceState == null) {
            // "others" starts hidden so only the first tab's fragment is visible, matching the tab
            // bar's initial selection of tab 0.
            getSupportFragmentManager().beginTransaction().add(R.id.container, mSelf, "self").add(R.id.container, mOthers, "others").hide(mOthers).commit();
        }

        ((TabLayout) findViewById(R.id.tabs)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 means the self tab; any other position shows the others fragment.
                boolean self = tab.getPosition() == 0;
                getSupportFragmentManager().beginTransaction().show(self ? mSelf : mOthers).hide(self ? mOthers : mSelf).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This runs after the listener is attached, so selecting tab 1 goes through onTabSelected
        // and repeats the same show and hide.
        if (mSelf.isHidden()) { // turned on the second tab: its restored fragment is the one shown
            ((TabLayout) findViewById(R.id.tabs)).getTabAt(1).select();
        }
    }

    @Override
    public String onPrepareFetchTrustedContactsRequest() {
        try {
            // The body has the form {"mobile": ..., "auth_token": ...}, and a preference that is
            // missing is sent as an empty string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(this).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(this).fetchStringPreference("auth_token", ""));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onParseTrustedContacts(String response) {
        new TrustedContactManager().parseTrustedContacts(response);
    }

    @Override
    public void onAddTrustedContact() {
        startActivity(new Intent(this, SelectContactActivity.class));
    }

    @Override
    public void onChangeTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onClickTrustedContact(String actionType, String number) {
        // The extra names NUMBER and KEY_CONTACT_TYPE are the ones ContactDetailsActivity reads.
        startActivity(new Intent(this, ContactDetailsActivity.class).putExtra("NUMBER", number).putExtra("KEY_CONTACT_TYPE", actionType));
    }

    @Override
    public ArrayList<TrustedContactModel> onRequestSelfTrustedContacts() {
        return new TrustedContactManager().getSelfTrustedContacts();
    }

    @Override
    public ArrayList<TrustedContactModel> onRequestOthersTrustedContacts() {
        return new TrustedContactManager().getOthersTrustedContacts();
    }
}
