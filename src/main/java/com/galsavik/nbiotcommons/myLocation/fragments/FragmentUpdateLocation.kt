package com.galsavik.nbiotcommons.myLocation.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.myLocation.GpsUtils
import com.galsavik.nbiotcommons.myLocation.LocationBottomMenuManager
import com.galsavik.nbiotcommons.myLocation.details.MapDetailActivity
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationCommunicationListener
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.utils.CommonConstants
import com.galsavik.nbiotcommons.utils.ImagePicker

/**
 * Edits a location: sent with `updatelocationdetails`, stored locally when the server accepts it.
 */
class FragmentUpdateLocation : Fragment() {

    lateinit var progressDialogFragment: ProgressDialog
    lateinit var locationCommunicationListener: LocationCommunicationListener
    var mLocationId: String? = null
    private var mLocationName = ""
    private var mLocationAddress = ""
    private var mLocationType = ""
    private var mLocationPic = ""

    private val locationPicListener = FragmentUpdateLocationLocationPicListenerClosure(this)
    private val mServerCommunicationListener = FragmentUpdateLocationMServerCommunicationListenerClosure(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        locationCommunicationListener = activity as LocationCommunicationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mLocationId = arguments?.getString(KEY_LOCATION_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_location_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)
        displayLocation(view)
    }

    private fun initialiseViews(mView: View) {
        mView.findViewById<TextView>(R.id.mLocationTypeTxt).setOnClickListener {
            val bottomMenuManager = LocationBottomMenuManager(requireActivity(), mLocationType, true)
            bottomMenuManager.setListener { selected ->
                mLocationType = selected
                mView.findViewById<TextView>(R.id.mLocationTypeTxt).text = selected
            }
            bottomMenuManager.show()
        }
        mView.findViewById<TextView>(R.id.mPickOnMapTxt).setOnClickListener(FragmentUpdateLocationInitialiseViewsClosure2(this))
        mView.findViewById<ImageView>(R.id.mLocationImage).setOnClickListener(locationPicListener)
        mView.findViewById<Button>(R.id.mAddNewLocationBtn).setOnClickListener(updateLocationListener)
    }

    private fun displayLocation(mView: View) {
        val data = locationCommunicationListener.getLocation(mLocationId!!)
        if (data.moveToFirst()) {
            mLocationType = data.getString(data.getColumnIndex("loc_type")) ?: ""
            mLocationPic = data.getString(data.getColumnIndex("loc_pic")) ?: ""
            mView.findViewById<EditText>(R.id.mLocationNameEdt).setText(data.getString(data.getColumnIndex("loc_name")))
            mView.findViewById<EditText>(R.id.mLocationAddressEdt).setText(data.getString(data.getColumnIndex("loc_address")))
            mView.findViewById<TextView>(R.id.mLocationTypeTxt).text = mLocationType
            if (mLocationPic.isNotEmpty()) {
                FragmentNewLocation.showLocationPic(this, mLocationPic)
            }
        }
        data.close()
    }

    private val updateLocationListener = View.OnClickListener { button ->
        val name = requireView().findViewById<EditText>(R.id.mLocationNameEdt).text.toString().trim()
        val address = requireView().findViewById<EditText>(R.id.mLocationAddressEdt).text.toString().trim()
        val error = when {
            name.isEmpty() -> R.string.loc_error_name
            mLocationType.isEmpty() -> R.string.loc_error_type
            address.isEmpty() -> R.string.loc_error_address
            else -> 0
        }
        if (error != 0) {
            Toast.makeText(activity, getString(error), Toast.LENGTH_SHORT).show()
            return@OnClickListener
        }
        button.isEnabled = false
        mLocationName = name
        mLocationAddress = address
        progressDialogFragment = ProgressDialog(requireActivity(), getString(R.string.progress_message))
        ServerCommunicationManager(requireActivity()).updateLocation(mServerCommunicationListener,
            FragmentNewLocation.prepareLocationRequest(requireActivity(), mLocationId!!, name, mLocationType, address))
    }

    /** stores the accepted changes locally */
    fun updateLocation() {
        locationCommunicationListener.updateLocationDetails(mLocationAddress, mLocationName, mLocationType, mLocationId!!, mLocationPic)
    }

    fun isLocationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun askPermission() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            CommonConstants.LOCATION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CommonConstants.LOCATION_REQUEST && isLocationPermissionGranted()) {
            GpsUtils(activity).turnGPSOn(FragmentUpdateLocationOnRequestPermissionsResultClosure)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CommonConstants.FETCH_LOCATION_REQUEST_CODE) {
            requireView().findViewById<EditText>(R.id.mLocationAddressEdt)
                .setText(data?.getStringExtra(MapDetailActivity.KEY_ADDRESS))
        } else if (requestCode == ImagePicker.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            mLocationPic = ImagePicker.getPickImageResultUri(requireActivity(), data).toString()
            FragmentNewLocation.showLocationPic(this, mLocationPic)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        locationCommunicationListener.setUpActionBar(true, 0, getString(R.string.loc_update_location_title))
        inflater.inflate(R.menu.menu_home, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            requireActivity().onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val KEY_LOCATION_ID = "KEY_LOCATION_ID"

        fun getInstance(locationId: String?): FragmentUpdateLocation {
            return FragmentUpdateLocation().apply {
                arguments = Bundle().apply { putString(KEY_LOCATION_ID, locationId) }
            }
        }
    }
}
