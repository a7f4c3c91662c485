/*
 * Drives the countdown on an OTP screen, writing its progress into the fragment's txtOtpExpire
 * label. Each tick rewrites the label with the remaining whole seconds coloured red through
 * changeWordColor. When the countdown ends, the label becomes a resend prompt. Tapping its "Click
 * here" span clears the OTP view, hides the keyboard and asks LoginManager for a new OTP for
 * fragment.mNumber, with the fragment's resend listener receiving the result. Both callbacks read
 * fragment.view!!, so they throw if they run after the fragment's view is gone.
 */
package com.galsavik.nbiotcommons.authentication.fragments

import android.os.CountDownTimer
import android.widget.TextView
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.authentication.LoginManager
import com.galsavik.nbiotcommons.authentication.otpview.OtpView
import com.galsavik.nbiotcommons.extentions.changeWordColor
import com.galsavik.nbiotcommons.extentions.clickText
import com.galsavik.nbiotcommons.extentions.hideKeyboard

class FragmentOTPInitOtpMaxTimerClosure(
    private val fragment: FragmentOTP,
    millisInFuture: Long, countDownInterval: Long
) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 59999 ms left shows "59 Sec." and the last tick under one
        // second shows "0 Sec.".
        val secondsLeft = "${millisUntilFinished / 1000} Sec."
        val message = "The OTP will be expired in $secondsLeft"
        changeWordColor(
            fragment.view!!.findViewById(R.id.txtOtpExpire),
            message, secondsLeft, fragment.resources.getColor(R.color.md_red)
        )
    }

    override fun onFinish() {
        clickText(
            fragment.view!!.findViewById<TextView>(R.id.txtOtpExpire),
            "OTP expired Click here to resend",
            "Click here",
            fragment.resources.getColor(R.color.md_blue)
        ) {
            fragment.view!!.findViewById<OtpView>(R.id.mOTPView)!!.setText("")
            fragment.view!!.findViewById<OtpView>(R.id.mOTPView).hideKeyboard()
            LoginManager(fragment.mAuthenticationResendListener, fragment.context!!)
                .getOTP(fragment.mNumber)
        }
    }
}
