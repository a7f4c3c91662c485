package com.galsavik.nbiotcommons.authentication.fragments

import android.os.CountDownTimer
import kotlin.reflect.KMutableProperty0

// Bound reference to the fragment's otpMaxTimer property.
internal fun FragmentOTPStopOtpMaxTimerClosure(fragment: FragmentOTP): KMutableProperty0<CountDownTimer> =
    fragment::otpMaxTimer
