/*
 * Filters SMS Retriever broadcasts and forwards the one-time code inside the app. It ignores other
 * actions, missing extras or status, and results that are not a success. It then hands the first
 * six-digit word to LocalBroadcastManager, which reaches only receivers in this process.
 */
package com.galsavik.nbiotcommons.authentication.otpview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/*** Receives the SMS Retriever result and passes the 6-digit OTP on as local broadcast "OTP" (extra "OTP") */
class OTPReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras ?: return
        val status = extras.getParcelable<Status>(SmsRetriever.EXTRA_STATUS) ?: return
        if (status.statusCode == CommonStatusCodes.SUCCESS) {
            val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
            // The word boundaries keep longer numbers out: in "code 123456 ref 9876543" only
            // 123456 matches. A message with no six-digit word is dropped.
            val otp = Regex("\\b\\d{6}\\b").find(message)?.value ?: return
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("OTP").putExtra("OTP", otp))
        }
    }
}
