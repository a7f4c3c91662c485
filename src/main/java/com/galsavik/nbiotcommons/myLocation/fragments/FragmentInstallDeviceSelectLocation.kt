/*
 * Shows saved locations as a single-choice list while a device is being installed, then sends the
 * chosen location id and the device id on to the next screen. The host activity supplies the
 * location cursor, the action bar and navigation through the two interfaces cast in onAttach.
 * onViewCreated wires the list and buttons and does a first load. onStart loads again and listens
 * for a local "KEY_ACTION_UPDATE_DATA" broadcast until onStop. The adapter's selection callback
 * stores the chosen id in mSelectedLocationId, which the complete button reads.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.home.HomeCommonInterface
import com.galsavik.nbiotcommons.myLocation.LocationPojo
import com.galsavik.nbiotcommons.myLocation.SelectedLocationListener
import com.galsavik.nbiotcommons.myLocation.adapter.AdapterSingleLocationSelection
import com.galsavik.nbiotcommons.myLocation.interfaces.InstallDeviceLocationInterface
import com.galsavik.nbiotcommons.utils.CommonUtils
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class FragmentInstallDeviceSelectLocation : Fragment() {
    private val TAG = FragmentInstallDeviceSelectLocation::class.java.name

    private var mDeviceId: String? = null
    private var mSelectedLocationId: String? = null
    private var mNoContentFoundLay: RelativeLayout? = null
    private lateinit var locationListener: InstallDeviceLocationInterface
    private lateinit var homeCommonInterface: HomeCommonInterface
    private var mAdapter: AdapterSingleLocationSelection? = null

    /**
     * The host activity must implement both HomeCommonInterface and
     * InstallDeviceLocationInterface, or these casts throw ClassCastException when the fragment
     * attaches.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeCommonInterface =
            activity as HomeCommonInterface
        locationListener = activity as InstallDeviceLocationInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            // The device id comes from the arguments written by getInstance. With no arguments it
            // stays null, and that null is passed unchanged to the next fragment.
            mDeviceId = it.getString(KEY_ARG_DEVICE_ID)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_install_device_select_location_common,
            container,
            false
        )

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)
    }


    /**
     * The RecyclerView is found through the fragment's view property and the other widgets through
     * mView. These are the same view because this runs from onViewCreated. If any step throws, the
     * exception is printed and every step after it is skipped.
     */
    private fun initialiseViews(mView: View) {
        try {
            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.context)
            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.setHasFixedSize(true)
            mNoContentFoundLay = mView.findViewById(R.id.no_content_found_layout)
            mView.findViewById<View>(R.id.complete_btn).setOnClickListener(nextListener)
            mView.findViewById<View>(R.id.add_new_location_txt).setOnClickListener(mAddLocationListener)
            loadLocations()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both branches need mNoContentFoundLay from initialiseViews. If it is still null, the
     * non-null assertion throws and the catch only prints the error.
     */
    private fun changeVisibility(contentFound: Boolean) {
        try {
            if (contentFound) {
                mNoContentFoundLay!!.visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
            } else {
                mNoContentFoundLay!!.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads four columns from each cursor row into a LocationPojo, so a cursor with three rows
     * gives a list of three. The first non-empty load creates the adapter and attaches it. Later
     * loads from onStart or the broadcast pass the new list to the existing adapter. A null or
     * empty cursor shows the no-content layout and leaves the adapter's data as it was.
     */
    private fun loadLocations() {
        try {
            val cursor = locationListener.getAllLocations()
            if (cursor != null && cursor.moveToFirst()) {
                // The capacity of 2 is only a starting size; the list grows to hold every row.
                var mList = ArrayList<LocationPojo>(2)

                do {
                    val locationPojo = LocationPojo()
                    locationPojo.address =
                        cursor.getString(cursor.getColumnIndex("loc_address"))
                    locationPojo.name = cursor.getString(cursor.getColumnIndex("loc_name"))
                    locationPojo.id =
                        cursor.getString(cursor.getColumnIndex("location_id"))
                    locationPojo.picture =
                        cursor.getString(cursor.getColumnIndex("loc_pic"))
                    mList.add(locationPojo)

                } while (cursor.moveToNext())

                changeVisibility(true)
                if (mAdapter != null) {
                    mAdapter!!.updateDataSet(mList)
                } else {
                    mAdapter = AdapterSingleLocationSelection(mList, selectedLocationListener)

                    mAdapter!!.setClickListener(homeRecyclerClickListener)
                    view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter

                }

            } else {
                changeVisibility(false)
            }
            // The cursor is closed after both the filled and the empty path, but not when an
            // exception is thrown before this line.
            cursor?.close()

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    private val mAddLocationListener = View.OnClickListener {
        locationListener.startAddLocationActivity("ADD_NEW_LOCATION_INSTALLATION_FLOW")
    }

    private val selectedLocationListener = object : SelectedLocationListener {
        // This callback can only fire from an adapter that already exists, so mAdapter is non-null
        // here. The id is kept for the complete button.
        override fun onSelectedLocation(locationId: String?) {

            mAdapter!!.changeItemSelection()
            mSelectedLocationId = locationId

        }

    }

    private val nextListener = View.OnClickListener {
        // The flow moves on only after a location has been chosen; until then a toast asks the
        // user to pick one.
        if (mSelectedLocationId != null) {
            // The next fragment receives the selected location id and the device id from the
            // arguments.
            locationListener.showChildFragment(
                FragmentNewDeviceToExistingLocation.getInstance(
                    mSelectedLocationId,
                    mDeviceId
                ), true, "FragmentProductDetails", false, false
            )

        } else {
            Toast.makeText(activity, "Please select location", Toast.LENGTH_SHORT).show()
        }

    }

    private val homeRecyclerClickListener = object : RecyclerViewOnClickListener {
        override fun onClick(v: View?) {
            val recyclerView = view?.findViewById<RecyclerView>(R.id.mRecyclerView)
            recyclerView!!.getChildLayoutPosition(v!!)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The menu is cleared first so items from earlier screens do not pile up. The action bar title
     * and subtitle are then set before menu_home is inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        homeCommonInterface.setUpActionBar(title = getString(R.string.wireless), subTitle = getString(R.string.select_location))
        inflater.inflate(R.menu.menu_home, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow pops the fragment back stack. The super result is still returned, so
            // this method does not itself report the item as handled.
            android.R.id.home -> activity!!.supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Reloads the locations when the location data is updated
     */
    private val LocationTableUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "onReceive() called with: context = [$context], intent = [$intent]")
            loadLocations()
        }

    }

    /**
     * Registering here and unregistering in onStop means broadcasts are handled only while the
     * fragment is started. The extra load picks up locations added while the fragment was stopped.
     */
    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter().apply {
            addAction("KEY_ACTION_UPDATE_DATA")
        }
        LocalBroadcastManager.getInstance(CommonUtils.context)
            .registerReceiver(LocationTableUpdateReceiver, intentFilter)
        loadLocations()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(CommonUtils.context)
            .unregisterReceiver(LocationTableUpdateReceiver)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() called")
        super.onDestroy()
        // This removes the receiver a second time. It is wrapped in try so that any exception,
        // including one from a missing activity, is only printed.
        try {
            LocalBroadcastManager.getInstance(activity!!)
                .unregisterReceiver(LocationTableUpdateReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        const val KEY_ARG_DEVICE_ID = "ARG_DEVICE_ID"
        /**
         * Puts the device id in the arguments Bundle, which onCreate reads back. The result is
         * nullable because a failure during creation is caught and null is returned.
         */
        fun getInstance(deviceId: String?): FragmentInstallDeviceSelectLocation? {
            var myLocation: FragmentInstallDeviceSelectLocation? = null
            try {
                myLocation = FragmentInstallDeviceSelectLocation().apply {
                    arguments = Bundle().apply {
                        putString(
                            KEY_ARG_DEVICE_ID,
                            deviceId
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return myLocation
        }

    }


}
