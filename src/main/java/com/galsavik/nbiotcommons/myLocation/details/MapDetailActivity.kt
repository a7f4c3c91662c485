/*
 * Listens to the GPS and network providers from onCreate until onDestroy. Each fix is shown as
 * coordinates and fills an editable address field from a background reverse geocode. The latest
 * fix is kept in mLocation. The use-location button returns whatever address text is in the field,
 * adding coordinates only when a fix exists.
 */
package com.galsavik.nbiotcommons.myLocation.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.galsavik.nbiotcommons.R

import java.util.Locale

/**
 * Picks the current location of the phone (platform location API) and its address.
 * Returns RESULT_OK with the extras [KEY_LATITUDE], [KEY_LONGITUDE] and [KEY_ADDRESS].
 */
class MapDetailActivity : AppCompatActivity() {

    private lateinit var mLocationManager: LocationManager
    /**
     * Latest fix from either provider; while it is null the result carries no coordinates.
     */
    private var mLocation: Location? = null

    private val mLocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            showLocation(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_detail_common)
        title = getString(R.string.loc_pick_title)
        findViewById<Button>(R.id.mUseLocationBtn).setOnClickListener { returnLocation() }

        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // GPS is tried before network.
            for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // Only the first cached fix is shown: once mLocation is set, a cached network
                    // fix is skipped.
                    mLocationManager.getLastKnownLocation(provider)?.let { if (mLocation == null) showLocation(it) }
                    // Minimum time 0 and distance 0 ask for every update, and callbacks arrive on
                    // the main looper, so showLocation can touch views.
                    mLocationManager.requestLocationUpdates(provider, 0L, 0f, mLocationListener, Looper.getMainLooper())
                }
            }
        } catch (e: SecurityException) {
            // Without location permission these calls throw SecurityException; the screen then
            // gets no fix and relies on a typed address.
            e.printStackTrace()
        }
    }

    private fun showLocation(location: Location) {
        mLocation = location
        // Locale.US keeps a dot as decimal separator: 52.52 and 13.405 show as "52.520000,
        // 13.405000".
        findViewById<TextView>(R.id.mCoordinatesTxt).text =
            String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude)
        // Geocoding may block on the network, so it runs on its own thread, and only the text
        // update returns to the UI thread.
        Thread {
            try {
                // Asks for at most one address; an exception or an empty result leaves the field
                // unchanged.
                val addresses = Geocoder(this, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
                if (!addresses.isNullOrEmpty()) {
                    val address = addresses[0]
                    // maxAddressLineIndex is -1 when there are no lines, so the range is empty and
                    // an empty string is set.
                    val lines = (0..address.maxAddressLineIndex).map { address.getAddressLine(it) }
                    runOnUiThread { findViewById<EditText>(R.id.mAddressEdt).setText(lines.joinToString(", ")) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun returnLocation() {
        val address = findViewById<EditText>(R.id.mAddressEdt).text.toString().trim()
        // The address is required; coordinates are not.
        if (address.isEmpty()) {
            Toast.makeText(this, getString(R.string.loc_error_address), Toast.LENGTH_SHORT).show()
            return
        }
        val data = Intent().putExtra(KEY_ADDRESS, address)
        mLocation?.let {
            // Coordinates are put as strings, so readers need getStringExtra.
            data.putExtra(KEY_LATITUDE, it.latitude.toString())
            data.putExtra(KEY_LONGITUDE, it.longitude.toString())
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onDestroy() {
        // Stops the updates registered in onCreate; otherwise the listener keeps receiving fixes
        // after the activity is gone.
        mLocationManager.removeUpdates(mLocationListener)
        super.onDestroy()
    }

    companion object {
        const val KEY_LATITUDE = "latitude"
        const val KEY_LONGITUDE = "longitude"
        const val KEY_ADDRESS = "address"
    }
}
