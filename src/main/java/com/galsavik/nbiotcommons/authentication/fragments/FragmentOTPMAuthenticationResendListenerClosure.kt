/*
 * Reacts to the server's answer to an OTP resend request made for a FragmentOTP. Both callbacks
 * first dismiss the fragment's progress dialog, and an exception from that is only logged. A 200
 * or 202 cancels the running countdown and calls the fragment's startOTPTimer. A 403 sets the
 * attempt count to zero and shows it, then opens an alert that can't be cancelled; its Ok button
 * stores LAND_ON_LOGIN under KEY_LAND_ON and finishes the activity. Any other code is ignored, and
 * onError shows the message as a toast.
 */
package com.galsavik.nbiotcommons.authentication.fragments

import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.authentication.AuthenticationListener
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference

class FragmentOTPMAuthenticationResendListenerClosure(private val fragment: FragmentOTP) : AuthenticationListener {
    override fun onSuccess(message: String, asResponse: ASResponse) {
        try {
            // The exception is swallowed after logging so the response code below is still
            // handled.
            fragment.progressDailog.dismiss()
        } catch (ex: java.lang.Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name, "Exception : $ex")
        }
        when (asResponse.responseCode) {
            200, 202 -> {
                // The previous countdown is cancelled before startOTPTimer is called, so it stops
                // updating the expiry label.
                fragment.mCountDownTimer?.cancel()
                fragment.startOTPTimer()
            }
            403 -> {
                if (fragment.activity != null) {
                    // The view check runs inside the runnable because the fragment can lose its
                    // view between posting and running, and the view!! calls below would then
                    // throw.
                    fragment.activity!!.runOnUiThread(Runnable {
                        if (fragment.view == null) return@Runnable
                        // With the count at zero the label reads " (0 attempt left)".
                        fragment.count = 0
                        fragment.view!!.findViewById<TextView>(R.id.mCountTxt)!!.text =
                            " (" + fragment.count + " attempt left)"
                        AlertDialog.Builder(fragment.activity!!)
                            .setTitle("Alert")
                            .setMessage(asResponse.responseMessage)
                            .setPositiveButton(
                                "Ok"
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // The landing preference is written before finish, so it is
                                // already stored when the activity closes.
                                AppSharedPreference.getInstance(fragment.context!!)
                                    .saveStringPreference(
                                        "KEY_LAND_ON",
                                        "LAND_ON_LOGIN"
                                    )
                                fragment.activity!!.finish()
                            }
                            .setCancelable(false)
                            .show()
                    })

                }
            }
        }
    }

    override fun onError(errorMessage: String) {
        Toast.makeText(fragment.activity, errorMessage, Toast.LENGTH_SHORT).show()
        try {
            fragment.progressDailog.dismiss()
        } catch (ex: java.lang.Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name, "Exception : $ex")
        }

    }

}
