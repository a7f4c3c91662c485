/*
 * Handles the server's reply to the profile logout request. It first dismisses the progress dialog
 * that the logout click stored on the profile, then branches on the response code. A 200, 202 or
 * 401 clears the local session and finishes the activity. Any other code shows a toast.
 */
package com.galsavik.nbiotcommons.profile

import android.widget.Toast
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference

class FragmentProfileMServerCommunicationListenerClosure(internal val profile: FragmentProfile) : ServerCommunicationListener {
    override fun onResponse(response: ASResponse?) {
        // A failed dismissal, such as a null dialog making !! throw, is only logged, so the
        // response is still handled.
        try {
            profile.progressDialogFragment!!.dismiss()
        } catch (e: Exception) {
            AppLoger.appErrorLogs(profile.TAG, "Exception : $e")
        }

        // For -1, 500 and 400 the server's own message is shown. A code not listed, such as 404,
        // falls to else and shows the generic error text.
        when (response!!.responseCode) {
            -1, 500, 400 -> profile.activity!!.runOnUiThread {
                Toast.makeText(profile.activity, response.responseMessage, Toast.LENGTH_SHORT).show()
            }
            200, 202 -> {
                profile.profileInterface.logOut()
                AppSharedPreference.getInstance(profile.activity!!).saveStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN")
                AppSharedPreference.getInstance(profile.activity!!).saveStringPreference("USER_IMAGE","")
                profile.activity!!.finish()
            }
            // A 401 runs the same cleanup as success. It sets KEY_LAND_ON to LAND_ON_LOGIN,
            // empties USER_IMAGE and finishes the activity.
            401 -> {
                profile.profileInterface.logOut()
                AppSharedPreference.getInstance(profile.activity!!).saveStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN")
                AppSharedPreference.getInstance(profile.activity!!).saveStringPreference("USER_IMAGE","")
                profile.activity!!.finish()
            }
            else -> profile.activity!!.runOnUiThread {
                Toast.makeText(profile.activity, profile.resources.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            }
        }

    }


}
