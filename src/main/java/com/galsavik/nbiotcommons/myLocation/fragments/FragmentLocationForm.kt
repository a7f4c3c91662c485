/*
 * Shared base for the location add and edit screens. It inflates the form, casts the host to
 * LocationCommunicationListener, and wires the type picker, map picker, picture picker and submit
 * button through initialiseViews, which subclasses call with their own map and picture listeners.
 * Submitting checks name, type and address, disables the button, shows a ProgressDialog, then
 * calls submit. prepareLocationRequest builds the JSON body from stored credentials and the form.
 * A map result fills the address field, and a crop result sets and shows the picture.
 */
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

import com.bumptech.glide.Glide
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.myLocation.GpsUtils
import com.galsavik.nbiotcommons.myLocation.LocationBottomMenuManager
import com.galsavik.nbiotcommons.myLocation.details.MapDetailActivity
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationCommunicationListener
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonConstants
import com.galsavik.nbiotcommons.utils.ImagePicker

import org.json.JSONObject

/**
 * What adding and editing a location share: the form (name, type, address picked on the map, picture), its checks
 * and its menu. The subclass sends the filled form.
 */
abstract class FragmentLocationForm(private val titleId: Int, private val gpsListener: GpsUtils.onGpsListener) : Fragment() {

    /**
     * Set only when a submit starts; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressDialogFragment: ProgressDialog
    lateinit var locationCommunicationListener: LocationCommunicationListener
    var mLocationId: String? = null
    /**
     * Empty until a type is picked, which makes the type check fail.
     */
    protected var mLocationType = ""
    /**
     * Picture URI as a string; empty until a crop result arrives.
     */
    protected var mLocationPic = ""

    /** sends the checked form (the button is disabled and the progress dialog shown) */
    protected abstract fun submit(name: String, address: String)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host does not implement
        // LocationCommunicationListener.
        locationCommunicationListener = activity as LocationCommunicationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables onCreateOptionsMenu, which is where the action bar is set up.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_location_common, container, false)
    }

    protected fun initialiseViews(mView: View, pickOnMapListener: View.OnClickListener, locationPicListener: View.OnClickListener) {
        mView.findViewById<TextView>(R.id.mLocationTypeTxt).setOnClickListener {
            // The sheet opens with the current type, and the picked value is both stored and
            // shown.
            val bottomMenuManager = LocationBottomMenuManager(requireActivity(), mLocationType, true)
            bottomMenuManager.setListener { selected ->
                mLocationType = selected
                mView.findViewById<TextView>(R.id.mLocationTypeTxt).text = selected
            }
            bottomMenuManager.show()
        }
        mView.findViewById<TextView>(R.id.mPickOnMapTxt).setOnClickListener(pickOnMapListener)
        mView.findViewById<ImageView>(R.id.mLocationImage).setOnClickListener(locationPicListener)
        // submitListener is a property, so it is initialised when the fragment is constructed and
        // is ready here.
        mView.findViewById<Button>(R.id.mAddNewLocationBtn).setOnClickListener(submitListener)
    }

    /**
     * Fields are read at click time through requireView.
     */
    private val submitListener = View.OnClickListener { button ->
        val name = requireView().findViewById<EditText>(R.id.mLocationNameEdt).text.toString().trim()
        val address = requireView().findViewById<EditText>(R.id.mLocationAddressEdt).text.toString().trim()
        // Checks run in the order name, type, address, and only the first failure is shown, so an
        // empty name hides a missing type.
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
        // Nothing in this class re-enables the button.
        button.isEnabled = false
        // The dialog shows as soon as it is built; it is kept in progressDialogFragment so it can
        // be dismissed later.
        progressDialogFragment = ProgressDialog(requireActivity(), getString(R.string.progress_message))
        submit(name, address)
    }

    /** body of `addlocation` and `updatelocationdetails` */
    protected fun prepareLocationRequest(locationId: String, name: String, address: String): String {
        val preferences = AppSharedPreference.getInstance(requireActivity())
        val jsonRequest = JSONObject()
        // Credentials come from the shared preference keys auth_token and mobile.
        jsonRequest.put("auth_token", preferences.fetchStringPreference("auth_token", ""))
        jsonRequest.put("mobile", preferences.fetchStringPreference("mobile", ""))
        jsonRequest.put("locationId", locationId)
        jsonRequest.put("locationName", name)
        // The type comes from the field, not a parameter, so it reflects the last pick.
        jsonRequest.put("locationType", mLocationType)
        jsonRequest.put("locationAddress", address)
        return jsonRequest.toString()
    }

    protected fun showLocationPic() {
        // Glide shows location_default when the load fails.
        Glide.with(requireActivity())
            .load(mLocationPic)
            .asBitmap()
            .centerCrop()
            .error(R.mipmap.location_default)
            .into(requireView().findViewById<ImageView>(R.id.mLocationImage))
    }

    fun isLocationPermissionGranted(): Boolean {
        // Checks ACCESS_FINE_LOCATION only.
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun askPermission() {
        // A fragment-level request, so the result returns to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            CommonConstants.LOCATION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission is rechecked instead of reading grantResults. When it is granted, GpsUtils
        // reports to the constructor's gpsListener and opens location settings if GPS is off.
        if (requestCode == CommonConstants.LOCATION_REQUEST && isLocationPermissionGranted()) {
            GpsUtils(activity).turnGPSOn(gpsListener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CommonConstants.FETCH_LOCATION_REQUEST_CODE) {
            // A missing address extra sets the field to empty.
            requireView().findViewById<EditText>(R.id.mLocationAddressEdt)
                .setText(data?.getStringExtra(MapDetailActivity.KEY_ADDRESS))
        } else if (requestCode == ImagePicker.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Stored as a string so that showLocationPic can hand it to Glide.
            mLocationPic = ImagePicker.getPickImageResultUri(requireActivity(), data).toString()
            showLocationPic()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears existing items before adding this screen's menu.
        menu.clear()
        // Asks the host for a back-enabled action bar titled with the subclass's titleId.
        locationCommunicationListener.setUpActionBar(true, 0, getString(titleId))
        inflater.inflate(R.menu.menu_home, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home goes through the activity's back handling, the same as the system back button.
            requireActivity().onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
