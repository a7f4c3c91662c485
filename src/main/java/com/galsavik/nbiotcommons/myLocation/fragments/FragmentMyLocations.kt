/*
 * Shows the locations held in local storage as a list that can be filtered by the location type
 * chosen from a bottom sheet. It also asks the server for locations, and parseLocations turns the
 * server's JSON reply into location rows and links devices to them. All data access goes through
 * the host activity's LocationInterface, and the toolbar is set up through HomeCommonInterface.
 * The fields mCursor and mAdapter are shared by initialiseViews, refreshData and the bottom-sheet
 * listener, which each swap in a new cursor. The row click handler reads location_id from mCursor
 * at the tapped position. The chosen filter lives in the shared preference
 * "selected_location_type": the bottom sheet writes it, onStart reads it, and onDestroy clears it.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.home.HomeCommonInterface
import com.galsavik.nbiotcommons.myLocation.LocationBottomMenuManager
import com.galsavik.nbiotcommons.myLocation.adapter.CursorAdapterMyLocations
import com.galsavik.nbiotcommons.myLocation.entity.Locations
import com.galsavik.nbiotcommons.myLocation.entity.LocationsPOJO
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationBottomMenuListener
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationInterface
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener

class FragmentMyLocations : Fragment() {

    private val TAG = FragmentMyLocations::class.java.name
    /**
     * Set the first time a query returns at least one row, either in initialiseViews or in
     * refreshData; after that, later results reach it through changeCursor.
     */
    internal lateinit var mAdapter: CursorAdapterMyLocations
    internal lateinit var locationInterface: LocationInterface
    /**
     * The cursor behind the list; the click handler reads rows from it by adapter position, so it
     * must stay in step with what the adapter shows. It is closed when a query returns no rows.
     */
    private var mCursor: Cursor? = null
    private lateinit var homeCommonInterface: HomeCommonInterface

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw unless the host activity implements LocationInterface and
        // HomeCommonInterface.
        locationInterface = activity as LocationInterface
        homeCommonInterface = activity as HomeCommonInterface

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called and the toolbar title and home
        // menu are never set.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_locations_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)

        //get all locations from server
        val serverCommunicationManager = ServerCommunicationManager(requireActivity())
        // The server request starts after the list is first filled from local storage, so the
        // screen shows stored data while the fetch runs.
        serverCommunicationManager.fetchLocations(locationDataListener)
    }

    private fun initialiseViews(mView: View) {
        // Any exception here is printed and swallowed, leaving whatever views were already set up.
        try {

            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
                LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.mRecyclerView).context)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)

            requireView().findViewById<Button>(R.id.mAddLocation)
                .setOnClickListener(mAddLocationListener)


            // Tapping the selector opens a bottom sheet that starts from the text now shown; the
            // choice comes back through bottomMenuListener.
            mView.findViewById<RelativeLayout>(R.id.location_view_sel_layout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val activity: Activity = requireActivity()
                        val currentLocation =
                            requireView().findViewById<TextView>(R.id.mSelecetdLocation).text.toString()
                        val bottomSheetDialogManager = LocationBottomMenuManager(
                            activity,
                            currentLocation,
                            false
                        )
                        bottomSheetDialogManager.setListener(bottomMenuListener)
                        bottomSheetDialogManager.show()
                    }
                })

            // Always the unfiltered query; onStart runs after this and may replace the cursor with
            // a filtered one from the saved preference.
            mCursor = locationInterface.getAllLocations()


            // moveToFirst returns false for an empty cursor, so an empty result shows the
            // no-content layout instead of an empty list.
            if (mCursor != null && mCursor!!.moveToFirst()) {
                mAdapter = CursorAdapterMyLocations(activity, mCursor)
                mAdapter.setClickListener(homeRecyclerClickListener)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                changeViewVisibility(true)
            } else {
                mCursor?.close()
                changeViewVisibility(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val mAddLocationListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            locationInterface.startAddLocationActivity("ADD_NEW_LOCATION")
        }
    }
    /**
     * Shows a short toast when clicked.
     */
    private val mNewDeviceFoundListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            Toast.makeText(activity, "New device found,", Toast.LENGTH_SHORT).show()
        }
    }
    private val homeRecyclerClickListener: RecyclerViewOnClickListener =
        object : RecyclerViewOnClickListener {
            override fun onClick(view: View?) {
                val recyclerView: RecyclerView =
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                // The layout position of the tapped child is used as the cursor row, so list order
                // and cursor order must match.
                val position = recyclerView.getChildLayoutPosition(view!!)

                mCursor!!.moveToPosition(position)

                // Opens the add-location activity in details mode, passing the location_id column
                // from the tapped row.
                locationInterface.startAddLocationActivity(
                    "LOCATION_DETAILS", mCursor!!.getString(
                        mCursor!!.getColumnIndex(
                            "location_id"
                        )
                    )
                )
            }
        }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first stops items left by the host activity or an earlier fragment from piling
        // up with menu_home.
        menu.clear()

        //setUpToolbar
        homeCommonInterface.setUpActionBar(title = getString(R.string.my_locations))

        //Add menu options
        inflater.inflate(R.menu.menu_home, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button pops this fragment off the activity's back stack, and the event is
        // still passed on to super.
        if (item.itemId == android.R.id.home) {
            requireActivity().supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Exactly one of the list and the no-content layout is visible after each call.
     */
    private fun changeViewVisibility(contentFound: Boolean) {
        try {
            if (contentFound) {
                requireView().findViewById<LinearLayout>(R.id.mNoContentFoundLay).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.mNoContentFoundLay).visibility =
                    View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        refreshData()
    }

    /**
     * Runs in every onStart, so it re-queries each time the fragment comes back into view. It
     * reuses the adapter when it exists, and otherwise creates one as initialiseViews does.
     */
    fun refreshData() {
        try {
            val activity: Activity = requireActivity()
            val sharedPreference: AppSharedPreference =
                AppSharedPreference.getInstance(activity)
            val currentLocation: String? =
                sharedPreference.fetchStringPreference("selected_location_type", "")
            // The filter is used only when the saved value is non-blank and is not the
            // all-locations string. For example, "Office" queries getAllLocations("Office"), while
            // "" or "   " trims to empty and takes the unfiltered branch.
            mCursor = if (currentLocation != null && !currentLocation.trim { it <= ' ' }
                    .isEmpty() && !currentLocation.equals(getString(R.string.all_locations), ignoreCase = true)) {
                locationInterface.getAllLocations(
                    currentLocation
                )
            } else {
                locationInterface.getAllLocations()
            }
            if (mCursor != null && mCursor!!.moveToFirst()) {
                if (::mAdapter.isInitialized) {
                    // changeCursor swaps in the new result set, and notifyDataSetChanged makes the
                    // RecyclerView rebind the rows it already shows.
                    mAdapter.changeCursor(mCursor)
                    mAdapter.notifyDataSetChanged()
                } else {
                    mAdapter = CursorAdapterMyLocations(activity, mCursor)
                    mAdapter.setClickListener(homeRecyclerClickListener)
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                }
                changeViewVisibility(true)
            } else {
                mCursor?.close()
                changeViewVisibility(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the saved filter here means the next instance starts with all locations, not
        // the last type chosen.
        AppSharedPreference.getInstance(requireActivity())
            .saveStringPreference("selected_location_type", "")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }

    /**
     * Runs when a bottom-sheet item is picked. It shows the choice, saves it as the filter, sets a
     * matching icon with the drop-down arrow on the right, and re-queries.
     */
    private val bottomMenuListener: LocationBottomMenuListener =
        LocationBottomMenuListener { selectedMenu ->
            requireView().findViewById<TextView>(R.id.mSelecetdLocation).text =
                selectedMenu
            val sharedPreference: AppSharedPreference =
                AppSharedPreference.getInstance(requireActivity())
            sharedPreference.saveStringPreference(
                "selected_location_type",
                selectedMenu
            )
            // This compares against the literal text, whereas refreshData compares against
            // R.string.all_locations. A value matching only one of them gets handled differently
            // by the two checks.
            if (selectedMenu.equals("All locations", ignoreCase = true)) {
                requireView().findViewById<TextView>(R.id.mSelecetdLocation)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_all_location,
                        0,
                        R.drawable.ic_drop_down_24px,
                        0
                    )
                // Any other choice is passed as a type filter to getAllLocations. Only the icon
                // depends on which known string it matches, and unknown types fall back to the
                // all-locations icon.
                mCursor = locationInterface.getAllLocations()
            } else {
                mCursor = locationInterface.getAllLocations(selectedMenu)
                if (selectedMenu.equals(getString(R.string.home), ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.mSelecetdLocation)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_home,
                            0,
                            R.drawable.ic_drop_down_24px,
                            0
                        )
                } else if (selectedMenu.equals(getString(R.string.office), ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.mSelecetdLocation)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_office,
                            0,
                            R.drawable.ic_drop_down_24px,
                            0
                        )
                } else if (selectedMenu.equals(getString(R.string.shop), ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.mSelecetdLocation)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_shop_small,
                            0,
                            R.drawable.ic_drop_down_24px,
                            0
                        )
                } else if (selectedMenu.equals(getString(R.string.warehouse), ignoreCase = true)
                ) {
                    requireView().findViewById<TextView>(R.id.mSelecetdLocation)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_warehouse,
                            0,
                            R.drawable.ic_drop_down_24px,
                            0
                        )
                } else if (selectedMenu.equals(getString(R.string.others), ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.mSelecetdLocation)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_others,
                            0,
                            R.drawable.ic_drop_down_24px,
                            0
                        )
                } else {
                    requireView().findViewById<TextView>(R.id.mSelecetdLocation)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_all_location,
                            0,
                            R.drawable.ic_drop_down_24px,
                            0
                        )
                }
            }
            if (mCursor != null && mCursor!!.moveToFirst()) {
                // The adapter is updated in place and is not recreated here.
                mAdapter.changeCursor(mCursor)
                mAdapter.notifyDataSetChanged()
                changeViewVisibility(true)
            } else {
                mCursor?.close()
                changeViewVisibility(false)
            }
        }

    /**
     * Built with a reference to this fragment and handed to fetchLocations in onViewCreated.
     */
    private val locationDataListener: ServerCommunicationListener =
        FragmentMyLocationsLocationDataListenerClosure(this)

    /**
     * Returns true for any non-empty response that parses without throwing, even if its locations
     * array is empty. It returns false for null or empty input, or when Gson or a storage call
     * throws. Rows already written before an exception are kept.
     */
    fun parseLocations(responseData: String?): Boolean {
        var hasParsed = false
        try {
            if (responseData != null && responseData.length > 0) {
                hasParsed = true
                val locationsPOJO: LocationsPOJO =
                    Gson().fromJson(responseData, LocationsPOJO::class.java)
                val locations: Array<Locations> = locationsPOJO.locations
                // One ContentValues is reused and cleared before each location and each device
                // update, so keys from one row never leak into the next.
                val values = ContentValues()
                for (i in locations.indices) {
                    values.clear()
                    values.put("location_id", locations[i].locationId)
                    values.put("loc_name", locations[i].locationName)
                    values.put("loc_address", locations[i].locationAddress)
                    values.put("loc_type", locations[i].locationType)
                    values.put("loc_type", locations[i].locationType)
                    // Each location is written through saveLocation, and then every id in its
                    // deviceIds gets an update that sets location_id. For example, a location with
                    // deviceIds [a, b] gives one saveLocation call and then two updateDevices
                    // calls.
                    val savedLocation = locationInterface.saveLocation(values)
                    // Both branches run the same device loop, so devices are linked whether or not
                    // saveLocation returns null.
                    if (savedLocation != null) {
                        //Add location to all devices
                        if (locations[i].deviceIds != null && locations[i].deviceIds.size > 0) {
                            for (j in locations[i].deviceIds.indices) {
                                values.clear()
                                values.put("location_id", locations[i].locationId)
                                locationInterface.updateDevices(values, locations[i].deviceIds[j])
                            }
                        }
                    } else {
                        if (locations[i].deviceIds != null && locations[i].deviceIds.size > 0) {
                            for (j in locations[i].deviceIds.indices) {
                                values.clear()
                                values.put("location_id", locations[i].locationId)
                                locationInterface.updateDevices(values, locations[i].deviceIds[j])
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hasParsed = false
        }
        return hasParsed
    }
}
