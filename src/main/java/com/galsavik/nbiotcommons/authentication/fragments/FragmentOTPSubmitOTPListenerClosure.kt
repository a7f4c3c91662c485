/*
 * Reacts to the server's reply when the user submits an OTP on a FragmentOTP. onSuccess logs the
 * code and message both to the app log and through FirebaseDatabaseManager, dismisses the progress
 * dialog and then branches on the response code. A 200 or 204 hands off to the next activity,
 * records LAND_ON_HOME under KEY_LAND_ON and finishes this activity. Every other code updates the
 * OTP screen on the UI thread, after checking that the fragment still has a view. In those
 * branches, a message equal to the incorrect_otp string, ignoring case, reveals the incorrect-OTP
 * label. What happens otherwise depends on the code.
 */
package com.galsavik.nbiotcommons.authentication.fragments

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.authentication.AuthenticationListener
import com.galsavik.nbiotcommons.authentication.otpview.OtpView
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils
import com.galsavik.nbiotcommons.utils.FirebaseDatabaseManager

class FragmentOTPSubmitOTPListenerClosure(private val fragment: FragmentOTP) :
    AuthenticationListener {
    /**
     * The dialog is dismissed before the toast; if dismissing fails, the error is logged and the
     * toast is still shown.
     */
    override fun onError(errorMessage: String) {
        try {
            fragment.progressDailog.dismiss()
        } catch (ex: java.lang.Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name, "Exception : $ex")
        }
        Toast.makeText(fragment.activity, errorMessage, Toast.LENGTH_SHORT).show()

    }

    override fun onSuccess(message: String, response: ASResponse) {
        AppLoger.appLogs(
            FragmentOTP::class.java.name,
            "Login Response code is : ${response.responseCode} Response message is: ${response.responseMessage}"
        )
        // Uses CommonUtils.context rather than the fragment's context, so this logging does not go
        // through the fragment.
        FirebaseDatabaseManager(CommonUtils.context)
            .saveAsLogs("Login Response code is : ${response.responseCode} Response message is: ${response.responseMessage}")
        // A dismissal failure is only logged, so the response code is still handled.
        try {
            fragment.progressDailog.dismiss()
        } catch (ex: java.lang.Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name, "Exception : $ex")
        }
        when (response.responseCode) {
            200, 204 -> {
                // startNewActivity runs before the preference is saved; activity?.finish() does
                // nothing if the fragment no longer has an activity.
                fragment.authenticationListener.startNewActivity()
                AppSharedPreference.getInstance(CommonUtils.context)
                    .saveStringPreference("KEY_LAND_ON", "LAND_ON_HOME")
                fragment.activity?.finish()

            }
            403 -> {
                if (fragment.activity != null) {
                    // Each error branch posts to the UI thread and re-checks the view inside the
                    // runnable, since the view may be gone by the time it runs.
                    fragment.activity!!.runOnUiThread(Runnable {
                        if (fragment.view == null) return@Runnable
                        // On a case-insensitive match with incorrect_otp, the label is shown and
                        // the validation text becomes the otp_sent_message_1 string, a space and
                        // mNumber.
                        if (response.responseMessage.equals(
                                fragment.getString(R.string.incorrect_otp),
                                true
                            )
                        ) {
                            fragment.view!!.findViewById<TextView>(R.id.mIncorrectOtpTxt)!!.visibility =
                                View.VISIBLE
                            fragment.view!!.findViewById<TextView>(R.id.mOtpValidationMessageTxt)!!.text =
                                "${fragment.getString(R.string.otp_sent_message_1)} ${fragment.mNumber}"

                        } else {
                            // A 403 with any other message still shows the incorrect-OTP label,
                            // but turns the OTP view's lines and digits red instead of changing
                            // the validation text.
                            fragment.view!!.findViewById<TextView>(R.id.mIncorrectOtpTxt)!!.visibility =
                                View.VISIBLE
                            fragment.view!!.findViewById<OtpView>(R.id.mOTPView)!!
                                .setLineColor(fragment.activity!!.resources.getColor(R.color.md_red))
                            fragment.view!!.findViewById<OtpView>(R.id.mOTPView)!!
                                .setTextColor(fragment.activity!!.resources.getColor(R.color.md_red))
                        }

                    })
                }

            }
            // The 400 and 409 branches behave the same: a matching message is handled as in 403,
            // and any other message is shown verbatim as a toast.
            400 -> {
                if (fragment.activity != null) {
                    fragment.activity!!.runOnUiThread(Runnable {
                        if (fragment.view == null) return@Runnable
                        if (response.responseMessage.equals(
                                fragment.getString(R.string.incorrect_otp),
                                true
                            )
                        ) {
                            fragment.view!!.findViewById<TextView>(R.id.mIncorrectOtpTxt)!!.visibility =
                                View.VISIBLE
                            fragment.view!!.findViewById<TextView>(R.id.mOtpValidationMessageTxt)!!.text =
                                "${fragment.getString(R.string.otp_sent_message_1)} ${fragment.mNumber}"

                        } else {
                            // The server's own message is shown here, unlike the unlisted-code
                            // branch below.
                            Toast.makeText(
                                fragment.context, response.responseMessage,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    })
                }
            }
            409 -> {
                if (fragment.activity != null) {
                    fragment.activity!!.runOnUiThread(Runnable {
                        if (fragment.view == null) return@Runnable
                        if (response.responseMessage.equals(
                                fragment.getString(R.string.incorrect_otp),
                                true
                            )
                        ) {
                            fragment.view!!.findViewById<TextView>(R.id.mIncorrectOtpTxt)!!.visibility =
                                View.VISIBLE
                            fragment.view!!.findViewById<TextView>(R.id.mOtpValidationMessageTxt)!!.text =
                                "${fragment.getString(R.string.otp_sent_message_1)} ${fragment.mNumber}"

                        } else {
                            Toast.makeText(
                                fragment.context, response.responseMessage,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                }
            }
            else -> {
                if (fragment.activity != null) {
                    fragment.activity!!.runOnUiThread(Runnable {
                        if (fragment.view == null) return@Runnable
                        if (response.responseMessage.equals(
                                fragment.getString(R.string.incorrect_otp),
                                true
                            )
                        ) {
                            // For unlisted codes a match only reveals the label; the validation
                            // text is left as it was.
                            fragment.view!!.findViewById<TextView>(R.id.mIncorrectOtpTxt)!!.visibility =
                                View.VISIBLE
                        } else {
                            // A non-matching message is replaced by the generic error_message
                            // string, so the server's text is not shown.
                            Toast.makeText(
                                fragment.context,
                                fragment.resources.getString(R.string.error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                }
            }
        }
    }
}
