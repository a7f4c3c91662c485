/*
 * Lets the user pick one contact and register it as a trusted contact with the server. The host
 * must call setInterface before the view is created, since that call registers the search listener
 * and onViewCreated asks the interface for the contacts to list. The adapter's item listener
 * passes the selection to the fragment, and the button then sends the request. On success the
 * response handler stores the contact locally, broadcasts a table update and finishes the
 * activity; otherwise it shows the server's message.
 */
package com.galsavik.nbiotcommons.contacts.selectcontacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.ContactModel;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.dialogs.ProgressDialog;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.CommonUtils;

public class FragmentSelectContact extends Fragment {
    private SelectContactInterface mSelectContactInterface;

    private ProgressDialog mProgressDialog;

    /**
     * Registers mSearchListener with the host right away, so query changes can reach the adapter
     * once it exists.
     */
    public void setInterface(SelectContactInterface selectContactInterface) {
        this.mSelectContactInterface = selectContactInterface;
        this.mSelectContactInterface.onSetSearchListener(mSearchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_contact_, container, false);
    }

    /**
     * Stays null when the host returns no contacts; the search listener checks for that.
     */
    private AdapterSelectContact selectContactAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id._recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        TextView txtNoContacts = view.findViewById(R.id.txtNoContacts);

        // A null list shows the no-contacts text and leaves the list without an adapter; an empty
        // list still gets an adapter.
        if (mSelectContactInterface.onRequestNonTrustedContact() != null) {
            selectContactAdapter = new AdapterSelectContact(getActivity(), mSelectContactInterface.onRequestNonTrustedContact(), mSelectItemClickListener);
            recyclerView.setAdapter(selectContactAdapter);
            txtNoContacts.setVisibility(View.GONE);
        } else {
            txtNoContacts.setVisibility(View.VISIBLE);
        }

        Button btnSelect = view.findViewById(R.id.btn_positive);
        btnSelect.setText(CommonUtils.context.getResources().getString(R.string.next));
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContactModel keeps the last contact picked even after it is deselected, so
                // isSelected is checked too. The search view is closed whether or not a request is
                // sent.
                if (mContactModel != null && mContactModel.isSelected()) {
                    // The dialog is created before the request so the response handler can dismiss
                    // it.
                    mProgressDialog = new ProgressDialog(getActivity(), "Please wait");
                    new ServerCommunicationManager(getActivity()).addTrustedContactAgainstDevices(listener, new TrustedContactManager().prepareRequestAddTrustedContact(mContactModel.getNumber(), mContactModel.getName(), "true"));
                } else {
                    Toast.makeText(getActivity(), "Please select contact", Toast.LENGTH_SHORT).show();
                }
                mSelectContactInterface.onCloseSearchView();
            }
        });
    }

    /**
     * Last contact reported by the adapter; read when sending the request and again when storing
     * it after success.
     */
    private ContactModel mContactModel;
    /*Select item click listener*/
    private SelectItemClickListener mSelectItemClickListener = new SelectItemClickListener() {
        @Override
        public void onItemSelected(ContactModel contactModel) {
            mContactModel = contactModel;
        }
    };

    private ServerCommunicationListener listener = new ServerCommunicationListener() {
        @Override
        public void onResponse(final ASResponse response) {
            // Failures while dismissing are printed and ignored so the response is still handled.
            try {
                mProgressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int responseCode = response.getResponseCode();
            switch (responseCode) {
                // 200 and 202 both count as success: the contact is saved through
                // TrustedContactManager, receivers of the update action are told to reload, and
                // the activity is closed if the fragment is still attached.
                case 200:
                case 202:
                    new TrustedContactManager().addTrustedContact(mContactModel);
                    LocalBroadcastManager.getInstance(CommonUtils.context).sendBroadcast(new Intent("KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE"));
                    if (getActivity() != null)
                        getActivity().finish();
                    break;
                default:
                    if (getActivity() != null) {
                        // Posted to the UI thread so the toast with the server's message is shown
                        // there whatever thread delivers the response; skipped once the fragment
                        // has no activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    };

    private SearchListener mSearchListener = new SearchListener() {
        @Override
        public void onQueryTextChange(String newText) {
            // Queries are ignored until an adapter exists.
            if (selectContactAdapter != null) {
                selectContactAdapter.filter(newText);
            }
        }

        // Submitting, showing and closing the search view need no work here; only text changes
        // filter the list.
        @Override
        public void onQueryTextSubmit(String query) {

        }

        @Override
        public void onSearchViewShown() {

        }

        @Override
        public void onSearchViewClosed() {

        }
    };
}
