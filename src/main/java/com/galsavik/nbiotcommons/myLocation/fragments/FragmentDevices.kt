/*
 * Lists devices that the hosting activity returns as a database cursor, and passes the chosen
 * device to that activity to start installing it at a location. getInstance puts the location id
 * into the fragment's arguments, and onCreate reads it back. onViewCreated asks the activity for
 * devices, then shows either the list or an empty-state layout. The cursor is held in a field and
 * shared by the adapter and the click handler, which reads the clicked row's device_id. onDestroy
 * closes the cursor.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.myLocation.adapter.CursorAdapterReadyToInstallDevices
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationCommunicationListener
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener

class FragmentDevices : Fragment() {

    private val TAG: String = FragmentDevices::class.java.name
    private var mCursor: Cursor? = null
    private var mNoContentFoundLay: LinearLayout? = null
    private var mLocationId: String? = null
    private lateinit var locationCommunicationListener: LocationCommunicationListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement LocationCommunicationListener, or this cast throws
        // ClassCastException while the fragment attaches.
        locationCommunicationListener = activity as LocationCommunicationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null) {
            // If the key is missing, the location id stays null, but the click handler requires a
            // non-null value.
            mLocationId = arguments!!.getString(KEY_ARG_LOCATION_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)
    }

    private fun initialiseViews(mView: View) {
        try {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.mRecyclerView).context)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
            mNoContentFoundLay = mView.findViewById(R.id.no_content_found_layout)
            // The cursor is kept in a field so the click handler can read rows by position and
            // onDestroy can close it.
            mCursor = locationCommunicationListener.getAllDevices("0")
            // moveToFirst returns false for an empty cursor, so both a null result and a result
            // with no rows show the no-content layout.
            if (mCursor != null && mCursor!!.moveToFirst()) {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = CursorAdapterReadyToInstallDevices(activity, mCursor).apply {
                    setClickListener(homeRecyclerClickListener)
                }
                changeViewVisibility(true)
            } else {
                changeViewVisibility(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu first drops items added elsewhere, so only menu_home's items remain.
        menu.clear()
        locationCommunicationListener.setUpActionBar(true, 0, "Ready to Install")
        inflater.inflate(R.menu.menu_home, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up button pops this fragment off the back stack, and the call still falls through to
        // super for the return value.
        if (item.itemId == android.R.id.home) {
            activity!!.supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

    /** new device found click listener  */
    private val mNewDeviceFoundListener = View.OnClickListener {
        Toast.makeText(activity, "New device found,", Toast.LENGTH_SHORT).show()
    }

    /** recycler view items click listener  */
    private val homeRecyclerClickListener = object : RecyclerViewOnClickListener {
        override fun onClick(view: View?) {
            // The clicked child's layout position is used as the cursor row index, so the list
            // order must match the cursor's row order.
            val itemPosition: Int = requireView().findViewById<RecyclerView>(R.id.mRecyclerView).getChildLayoutPosition(view!!)
            mCursor!!.moveToPosition(itemPosition)
            // getColumnIndex returns -1 when there is no device_id column, and getString then
            // throws.
            val cDeviceId: String = mCursor!!.getString(mCursor!!.getColumnIndex("device_id"))
            locationCommunicationListener.startInstallDeviceActivity(cDeviceId, mLocationId!!, "ACTION_INSTALL")
            // The host activity is finished right after the device id and location are handed
            // over.
            activity!!.finish()
        }
    }

    /**
     * This needs initialiseViews to have set mNoContentFoundLay first; otherwise the non-null
     * assertion throws and the catch below swallows it.
     */
    private fun changeViewVisibility(contentFound: Boolean) {
        try {
            if (contentFound) {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                mNoContentFoundLay!!.visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                mNoContentFoundLay!!.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cursor is closed in onDestroy, not when the view is destroyed, because the field
        // holds it for the fragment's whole life.
        mCursor?.close()
    }

    companion object {
        const val KEY_ARG_LOCATION_ID: String = "ARG_LOCATION_ID"
        /**
         * The location id goes into the arguments bundle, so it survives fragment recreation. The
         * method returns null only if building the fragment throws.
         */
        fun getInstance(locationId: String?): FragmentDevices? {
            return try {
                val fragment = FragmentDevices()
                val args = Bundle()
                args.putString(KEY_ARG_LOCATION_ID, locationId)
                fragment.arguments = args
                fragment
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
