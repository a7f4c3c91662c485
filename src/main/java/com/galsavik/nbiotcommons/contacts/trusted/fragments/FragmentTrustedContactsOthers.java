/*
 * Shows the others' trusted contacts in a RecyclerView, or a not-found layout when there are none.
 * Each onStart sends a server request whose body comes from the host callback. A 200 or 202 reply
 * goes back to the host for parsing, and the list is then rebuilt from TrustedContactManager. A
 * local broadcast, registered only between onStart and onStop, also triggers the rebuild without a
 * new request. setCallbackInterface must be called before onStart; otherwise the fetch throws
 * inside its try, is logged, and no request is sent.
 */
package com.galsavik.nbiotcommons.contacts.trusted.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.contacts.trusted.adapter.AdapterTrustedContacts;
import com.galsavik.nbiotcommons.contacts.trusted.callable.TrustedContactsInterface;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener;

import java.util.ArrayList;

public class FragmentTrustedContactsOthers extends Fragment {

    private RecyclerView mRecyclerView;

    private AdapterTrustedContacts adapter;

    private ArrayList<TrustedContactModel> mList;

    private RelativeLayout mContentNotFound;

    /**
     * Null until setCallbackInterface runs. Here it is used only to build the request and parse
     * the reply; the list itself is read from TrustedContactManager, not from
     * onRequestOthersTrustedContacts.
     */
    private TrustedContactsInterface mTrustedContactsInterface;

    /**
     * The body is empty, so tapping an item in this list has no effect.
     */
    private RecyclerViewOnClickListener homeRecyclerClickListener = new RecyclerViewOnClickListener() {

        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Rebuilds the list from data already held locally; it does not contact the server.
     */
    private BroadcastReceiver UpdateDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTrustedContactList();
        }
    };

    public void setCallbackInterface(TrustedContactsInterface callbackInterface) {

        this.mTrustedContactsInterface = callbackInterface;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_trusted_contacts_, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Both fragments share this layout, and its bottom area is hidden here; the self fragment
        // instead wires its btn_positive add button.
        view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);

        mRecyclerView = view.findViewById(R.id._recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setHasFixedSize(true);

        mContentNotFound = view.findViewById(R.id.content_not_found_rel_lay);

        // Shows whatever data is already held at once; onViewCreated runs before onStart, so this
        // happens before the server fetch begins.
        updateTrustedContactList();
    }

    /**
     * Counts entries separated by exactly " , ". Null or empty input gives 0, and "A , B , C"
     * gives 3. "A,B" gives 1, because the separator must have a space on each side.
     */
    private int getDeviceCount(String contactName) {

        int count = 0;

        try {
            if ((contactName != null) && (contactName.length() > 0)) {
                count = contactName.split(" , ").length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Exactly one of the list and the not-found layout is visible. If this runs before
     * onViewCreated binds the views, the NullPointerException is caught and logged.
     */
    private void changeVisibility(boolean isShow) {

        try {
            if (isShow) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mContentNotFound.setVisibility(View.GONE);
            } else {
                mContentNotFound.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        // Each start sends a fresh request. The receiver is live only while the fragment is
        // started, so broadcasts sent while it is stopped are not seen.
        fetchTrustedContacts();
        IntentFilter intentFilterData = new IntentFilter();
        intentFilterData.addAction("KEY_ACTION_SHARED_DEVICE_DATA_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(UpdateDataReceiver, intentFilterData);
    }

    @Override
    public void onStop() {

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(UpdateDataReceiver);
        super.onStop();
    }

    /**
     * Posted to the UI thread so that the network listener and the receiver can call it from any
     * thread. Once the fragment is detached, getActivity() returns null; the exception is caught
     * and logged, and nothing updates.
     */
    private void updateTrustedContactList() {

        try {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    mList = new TrustedContactManager().getOthersTrustedContacts();

                    if ((mList != null) && (mList.size() > 0)) {

                        changeVisibility(true);

                        // The adapter is created once. Later refreshes hand the new list to
                        // updateDataSet, so the RecyclerView keeps the same adapter and click
                        // listener.
                        if (adapter == null) {

                            adapter = new AdapterTrustedContacts(getActivity(), mList);
                            adapter.setClickListener(homeRecyclerClickListener);
                            mRecyclerView.setAdapter(adapter);
                        } else {

                            adapter.updateDataSet(mList);
                        }
                    } else {
                        changeVisibility(false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures such as a null activity or a null callback are caught and logged, and the fetch is
     * not retried.
     */
    private void fetchTrustedContacts() {

        try {
            ServerCommunicationManager communicationManager =
                    new ServerCommunicationManager(getActivity());

            communicationManager.getTrustedContacts(mServerCommunicationListener,
                    mTrustedContactsInterface.onPrepareFetchTrustedContactsRequest());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServerCommunicationListener mServerCommunicationListener
            = new ServerCommunicationListener() {

        @Override
        public void onResponse(ASResponse response) {

            int responseCode = response.getResponseCode();

            // Only 200 and 202 count as success. Any other code, such as 201 or 500, is ignored
            // and the current list stays on screen.
            if ((responseCode == 200) || (responseCode == 202)) {

                // Parsing runs before the rebuild. The rebuild shows this response only if the
                // host's parsing updates the data that TrustedContactManager reads.
                mTrustedContactsInterface.onParseTrustedContacts(response.getResponseMessage());

                updateTrustedContactList();
            }
        }
    };
}
