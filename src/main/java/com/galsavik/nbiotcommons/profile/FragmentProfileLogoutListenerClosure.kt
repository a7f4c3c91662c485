/*
 * Handles the logout tap on the profile screen. It hides the keyboard and asks the user to
 * confirm. On confirm, if a network connection is available, it shows a progress dialog and sends
 * the logout request. The server's reply goes to the profile's mServerCommunicationListener.
 */
package com.galsavik.nbiotcommons.profile

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.extentions.hideKeyboard
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.utils.CheckNetworkConnection

class FragmentProfileLogoutListenerClosure(internal val profile: FragmentProfile) : View.OnClickListener {
    override fun onClick(v: View) {
        val edtEmail = profile.view!!.findViewById<EditText>(R.id.edtEmail)
        edtEmail.hideKeyboard()
        AlertDialog.Builder(profile.activity).setMessage(profile.getString(R.string.logout_message))
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // Without connectivity only a toast appears. No request is sent and no progress
                // dialog is created.
                if (!CheckNetworkConnection.isNetworkConnectivityAvailabe(profile.activity!!)) {
                    Toast.makeText(profile.activity, profile.activity!!.getString(R.string.check_internet), Toast.LENGTH_SHORT).show()
                } else {
                    // The dialog is stored on the profile so that the server listener can dismiss
                    // it when the response arrives.
                    profile.progressDialogFragment = ProgressDialog(profile.activity!!, "Please wait")
                    ServerCommunicationManager(profile.activity!!).logOut(profile.mServerCommunicationListener, profile.prepareLogoutRequest())
                }
            }
            .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }.show()
    }


}
