/*
 * Shows one location's details and its linked devices, and lets the user link a device, edit the
 * location or delete it on the server. The location id travels in the arguments bundle built by
 * getInstance and is read in onCreate. All data comes through the hosting activity, which must
 * implement LocationCommunicationListener. Deleting runs from the options menu through a network
 * check and a confirm dialog to a server request, whose answer arrives in removeLocationListener.
 * The device list is built once per view, while the name, address and picture are refilled on
 * every onStart.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.extentions.toast
import com.galsavik.nbiotcommons.myLocation.adapter.CursorAdapterLocationLinkedDevice
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationCommunicationListener
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CheckNetworkConnection
import com.galsavik.nbiotcommons.utils.CommonUtils

import org.json.JSONObject

class FragmentLocationDetails : Fragment() {

    private var mLocationId: String? = null
    /**
     * Assigned in onAttach by casting the host activity, so a host that does not implement the
     * interface throws ClassCastException as soon as the fragment attaches.
     */
    private lateinit var locationCommunicationListener: LocationCommunicationListener
    /**
     * Created only after the user confirms a delete; removeLocationListener dismisses it when the
     * server answers.
     */
    private var progressDialogFragment: ProgressDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        locationCommunicationListener = activity as LocationCommunicationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true)
        // arguments!! throws if the fragment was created without a bundle, so instances should
        // come from getInstance.
        mLocationId = arguments!!.getString(KEY_LOCATION_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_location_details_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialiseViews calls requireView, which only succeeds once onCreateView has returned a
        // view, so it cannot run earlier than this.
        initialiseViews(view)
    }

    private fun initialiseViews(mView: View) {
        try {
            mView.findViewById<TextView>(R.id.link_new_device_txt).setOnClickListener(linkDeviceListener)

            // The list is laid out vertically, one linked device per row.
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.mRecyclerView).context)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
            val mNoContentLayout = mView.findViewById<RelativeLayout>(R.id.no_content_found_layout)

            // An empty cursor makes moveToFirst return false, which hides the list and shows the
            // no-content layout instead; a non-empty cursor goes to the adapter.
            val data = locationCommunicationListener.getLocationWithLinkedDevices(mLocationId!!)
            if (data.moveToFirst()) {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                mNoContentLayout.visibility = View.GONE

                val cursorAdapterLocationLinkedDevice = CursorAdapterLocationLinkedDevice(activity, data)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = cursorAdapterLocationLinkedDevice
            } else {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                mNoContentLayout.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // Any failure here, such as a missing view, is only printed, so the screen keeps the
            // visibility states set in the layout.
            e.printStackTrace()
        }
    }

    private val linkDeviceListener = View.OnClickListener {
        // Passes this location's id so the devices screen knows which location a new device is
        // being linked to.
        locationCommunicationListener.showChildFragment(FragmentDevices.getInstance(mLocationId)!!, true, FragmentDevices::class.java.name, false, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items added by the activity or by earlier fragments from stacking
        // with menu_location.
        menu.clear()
        locationCommunicationListener.setUpActionBar(true, 0, "Location details")
        inflater.inflate(R.menu.menu_location, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            // The up arrow pops the fragment back stack instead of finishing the activity.
            activity!!.supportFragmentManager.popBackStack()
        } else if (id == R.id.action_delete) {
            // Connectivity is checked before the confirm dialog is shown, so an offline user only
            // sees a toast and no request is sent.
            if (CheckNetworkConnection.isNetworkConnectivityAvailabe(activity!!)) {
                AlertDialog.Builder(activity!!)
                        .setTitle(activity!!.resources.getString(R.string.delete_location_title))
                        .setMessage(activity!!.resources.getString(R.string.delete_location))
                        .setPositiveButton(android.R.string.yes) { dialog, _ ->
                            dialog.dismiss()
                            // The dialog is stored before the request starts so that
                            // removeLocationListener can dismiss it.
                            progressDialogFragment = ProgressDialog(activity!!, resources.getString(R.string.progress_message))
                            ServerCommunicationManager(activity!!).removeLocation(removeLocationListener, prepareRemoveLocationRequest(mLocationId))
                        }
                        .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
                        .setIcon(CommonUtils.launcherIcon)
                        .show()
            } else {
                context!!.toast(resources.getString(R.string.error_no_internet_connection))
            }
        } else if (id == R.id.action_edit) {
            locationCommunicationListener.onUpdateLocation(mLocationId!!)
        }

        // Every item, including the ones handled above, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the first row of the location cursor into the included locationAddress layout; if
     * there are no rows, the fields keep their current values.
     */
    private fun displayLocationDetails() {
        try {
            val data = locationCommunicationListener.getLocation(mLocationId!!)
            if (data.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column, which makes getString throw; the
                // catch below absorbs that.
                val locationType = data.getString(data.getColumnIndex("loc_type"))
                requireView().findViewById<View>(R.id.locationAddress).findViewById<TextView>(R.id.mAddressTypeTxt).text = locationType

                val locationName = data.getString(data.getColumnIndex("loc_name"))
                requireView().findViewById<View>(R.id.locationAddress).findViewById<TextView>(R.id.mLocationNameTxt).text = locationName

                val locationAddress = data.getString(data.getColumnIndex("loc_address"))
                requireView().findViewById<View>(R.id.locationAddress).findViewById<TextView>(R.id.mAddressTxt).text = locationAddress

                val imageUrl = data.getString(data.getColumnIndex("loc_pic"))
                // Glide loads the picture URL as a center-cropped bitmap and falls back to the
                // default location image if loading fails.
                Glide.with(activity!!)
                        .load(imageUrl)
                        .asBitmap()
                        .centerCrop()
                        .error(R.mipmap.location_default)
                        .into(object : BitmapImageViewTarget(requireView().findViewById<View>(R.id.locationAddress).findViewById<ImageView>(R.id.location_image)) {
                            override fun setResource(resource: Bitmap) {
                                requireView().findViewById<View>(R.id.locationAddress).findViewById<ImageView>(R.id.location_image).setImageBitmap(resource)
                            }
                        })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val removeLocationListener = object : ServerCommunicationListener {
        override fun onResponse(response: ASResponse?) {
            try {
                // The !! throws if no progress dialog was ever created; the catch keeps that from
                // stopping the response handling.
                progressDialogFragment!!.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Only 200 and 202 count as success. For example, a 404 skips the local delete and
            // shows the server's responseMessage.
            if (response!!.responseCode == 200 || response.responseCode == 202) {
                try {
                    locationCommunicationListener.deleteLocation(mLocationId!!, false)
                    // Other screens listening for this action on the local broadcast manager can
                    // reload their data after the location is removed.
                    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("KEY_ACTION_UPDATE_DATA"))
                    // Success closes the whole host activity rather than popping this fragment.
                    activity!!.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (activity != null) {
                    // The toast is posted with runOnUiThread because the callback may arrive off
                    // the main thread, and it is skipped once the fragment is detached.
                    activity!!.runOnUiThread { Toast.makeText(activity!!, response.responseMessage, Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }

    /**
     * Builds a body such as {"auth_token": ..., "mobile": ..., "locationId": "42"}. Stored
     * preferences that are missing are sent as empty strings, and any exception makes the method
     * return null.
     */
    private fun prepareRemoveLocationRequest(locationId: String?): String? {
        var jsonRequest: JSONObject? = null
        try {
            jsonRequest = JSONObject()
            jsonRequest.put("auth_token", AppSharedPreference.getInstance(activity!!).fetchStringPreference("auth_token", ""))
            jsonRequest.put("mobile", AppSharedPreference.getInstance(activity!!).fetchStringPreference("mobile", ""))
            jsonRequest.put("locationId", locationId)
        } catch (e: Exception) {
            e.printStackTrace()
            jsonRequest = null
        }
        return jsonRequest?.toString()
    }

    override fun onStart() {
        super.onStart()
        // Running on every start refreshes the name, address and picture after an edit made
        // elsewhere while this fragment was stopped.
        displayLocationDetails()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }

    companion object {
        private const val KEY_LOCATION_ID = "KEY_LOCATION_ID"

        /**
         * Returns null only if building the fragment or its bundle throws. A null locationId is
         * stored as is, and later !! uses of mLocationId will then throw.
         */
        fun getInstance(locationId: String?): FragmentLocationDetails? {
            try {
                val fragmentLocationDetails = FragmentLocationDetails()
                val args = Bundle()
                args.putString(KEY_LOCATION_ID, locationId)
                fragmentLocationDetails.arguments = args
                return fragmentLocationDetails
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
