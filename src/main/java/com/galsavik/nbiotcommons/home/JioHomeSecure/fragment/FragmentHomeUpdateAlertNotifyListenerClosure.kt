/*
 * Handles the server reply to an alert-state update sent from FragmentHome. It first closes the
 * fragment's progress dialog. On 200 or 202 it passes mDeviceAlertChecked and mDeviceIds to
 * mHomeSecureInterface and shows the home screen. On -1, 400, 403 or 500 it hands the response to
 * FragmentHomeUpdateAlertNotifyListenerOnResponseClosure on the UI thread, and any other code
 * shows an error toast and then the home screen.
 */
package com.galsavik.nbiotcommons.home.JioHomeSecure.fragment

import android.widget.Toast
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.utils.AppLoger

class FragmentHomeUpdateAlertNotifyListenerClosure(internal val fragment: FragmentHome) :
    ServerCommunicationListener {

    override fun onResponse(response: ASResponse?) {

        // A failed dismiss, including a null mProgressDialog, is only logged, so the response is
        // still handled.
        try {
            fragment.mProgressDialog!!.dismiss()
        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentHome::class.java.getName(), "Exception : $e")
        }

        // Only the dismiss is guarded, so a null response throws here.
        when (response!!.responseCode) {

            200, 202 -> {
                fragment.mHomeSecureInterface!!.updateDeviceAlertState(
                    fragment.mDeviceAlertChecked,
                    fragment.mDeviceIds
                )
                fragment.showHomeScreen()
            }

            -1, 400, 403, 500 -> if (fragment.activity != null) {
                fragment.activity?.runOnUiThread(
                    FragmentHomeUpdateAlertNotifyListenerOnResponseClosure(this, response)
                )
            }

            else -> if (fragment.activity != null) {
                fragment.activity?.runOnUiThread {
                    Toast.makeText(
                        fragment.activity,
                        fragment.activity!!.resources.getString(R.string.error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                    fragment.showHomeScreen()
                }
            }
        }
    }
}
